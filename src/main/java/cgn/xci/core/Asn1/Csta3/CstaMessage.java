/*
 * Base for every CSTA message: each instance holds a kind (request, response or error), an opcode
 * and an invoke id, plus an XML object, a private-data string and a related message that callers
 * may set later. Subclasses pass their kind and opcode to the single constructor and add their own
 * payload. The class also gathers shared constants: result-choice tags, CSTA3 and CSTA opcodes,
 * lamp modes and display and audible indication strings.
 */
package cgn.xci.core.Asn1.Csta3;

/**
 * CSTA message super class (for all CSTA messages)
 */
public class CstaMessage {

	/**
	 * Xml object
	 */
	private Object xmlObject;
	/**
	 * csta message type: request, response, error
	 *
	 */
	public static enum CstaType{
		REQUEST,
		RESPONSE,
		ERROR
	};
	
	/**
	 * csta type = request, response, error
	 */
	private final CstaType cstaType;
	
	/**
	 * The InvokeId relates a request to its response
	 */
	private int invokeId;
	/**
	 * Nothing here compares invokeId with this marker, so the constructor and setInvokeId accept
	 * -1 like any other value.
	 */
	public static final int INVALID_INVOKEID = -1;
	/**
	 * operation code, e.g. {@link CstaMessage#CSTA3_OPCODE_MAKE_CALL}
	 */
	private final int opCode;
	
	/**
	 * This string is separate from the PrivateData fields that several subclasses declare;
	 * getPrivData and their getPrivateData return different objects.
	 */
	private String privData;
	
	private CstaMessage relatedMessage;
	
	/**
	 * dialing number type dialing
	 */
	public static final int DIALING_NUMBER_TYPE_DIALING = 110;
	
	/**
	 * Dialing number key
	 */
	public static final String DIALING_NUMBER = "dialingNumber";

	/**
	 * Tags 1 to 4 form their own numbering, apart from the opcodes, where 1 means error.
	 */
	public static final int CSTA3Types_invoke_chosen = 1;
	public static final int CSTA3Types_returnResult_chosen = 2;
	public static final int CSTA3Types_returnError_chosen = 3;
	public static final int reject_chosen = 4;
	
	/*
	 * Csta 3 opcodes
	 */
	public static final int CSTA3_OPCODE_ERROR          = 1;
	public static final int CSTA3_OPCODE_START_DATA_PATH = 110;
	public static final int CSTA3_OPCODE_STOP_DATA_PATH = 111;
	public static final int CSTA3_OPCODE_SEND_DATA = 112;
	public static final int CSTA3_OPCODE_FAST_DATA = 119;
	public static final int CSTA3_OPCODE_SYSTEM_REGISTER = 207;
	public static final int CSTA3_OPCODE_SYSTEM_REGISTER_ABORT = 208;
	public static final int CSTA3_OPCODE_REQUEST_SYSTEM_STATUS = 210;
	public static final int CSTA3_OPCODE_SYSTEM_STATUS = 211;
	public static final int CSTA3_OPCODE_MAKE_CALL = 10; 
	public static final int CSTA3_OPCODE_SET_LAMP_MODE = 276;
	public static final int CSTA3_OPCODE_SUSPEND_DATA_PATH = 115;
	public static final int CSTA3_OPCODE_RESUME_DATA_PATH  = 117;
	public static final int CSTA3_OPCODE_DATA_PATH_SUSPENDED  = 116;
	public static final int CSTA3_OPCODE_DATA_PATH_RESUMED  = 118;
	public static final int CSTA3_OPCODE_SNAPSHOT_DEVICE = 74;
	public static final int CSTA3_OPCODE_SNAPSHOT_CALL = 75;
	public static final int CSTA3_OPCODE_SNAPSHOT_CALL_DATA = 106;
	public static final int CSTA3_OPCODE_SNAPSHOT_DEVICE_DATA=77;
	public static final int CSTA3_OPCODE_IO_REGISTER = 340;
	public static final int CSTA3_OPCODE_IO_REGISTER_ABORT = 341;
	
	/*
	 * Csta opcodes
	 */
	public static final int CSTA_OPCODE_MONITOR_START = 71;
	public static final int CSTA_OPCODE_MONITOR_STOP = 73;
	public static final int CSTA_OPCODE_ALL_EVENTS = 21;
	public static final int CSTA_OPCODE_DIAL_DIGITS = 219;
	
	/**
	 * 10001 and 10002 lie above every other opcode here (the largest is 341), so they cannot
	 * collide with them.
	 */
	public static final int CSTA_OPCODE_SERVICE_INITIATED_EVENT = 10001;
	
	public static final int CSTA_OPCODE_ERROR= 10002;
	
	/*
	 * Csta3 lamp modes
	 */
	public static final short LAMP_MODE_BROKEN_FLUTTER= 0;
	public static final short LAMP_MODE_FLUTTER = 1;
	public static final short LAMP_MODE_OFF = 2;
	public static final short LAMP_MODE_STEADY = 3;
	public static final short LAMP_MODE_WINK = 4;
	public static final short LAMP_MODE_UNKNOWN = 5;
	
    /**
     * CstaSendDataRequest declares int constants with the same display and audible names, and
     * inside that class those hide these strings.
     */
    public static final String DISPLAY_MODE_TEMPORARY = "temporaryMode";
    public static final String DISPLAY_MODE_FIXED = "fixedMode";
    public static final String AUDIBLE_INDICATION_SILENT = "silentIndication";
    public static final String AUDIBLE_INDICATION_BEEP = "beepIndication";
	
	
	/**
	 * xmlObject, privData and relatedMessage start as null; kind and opcode are fixed, while
	 * invokeId can change through setInvokeId.
	 */
	public CstaMessage(CstaType cstaType, int invokeId, int opCode){
		this.cstaType = cstaType;
		this.invokeId = invokeId;
		this.opCode = opCode;
	}
	
	public Object getXmlObject() {
		return xmlObject;
	}

	public void setXmlObject(Object xmlObject) {
		this.xmlObject = xmlObject;
	}
	
		
	public int getInvokeId() {
		return invokeId;
	}
	
	public void setInvokeId(int invokeId) {
		this.invokeId = invokeId;
	}
	
	public CstaType getCstaType() {
		return cstaType;
	}
	
	public int getOpCode() {
		return opCode;
	}

	public CstaMessage getRelatedMessage() {
		return relatedMessage;
	}

	public void setRelatedMessage(CstaMessage relatedMessage) {
		this.relatedMessage = relatedMessage;
	}
	
	public String getPrivData() {
		return privData;
	}

	public void setPrivData(String privData) {
		this.privData = privData;
	}

    public String toString(){
		return "CstaMessage[invokeId:"+invokeId +
				", type:"+ cstaType+
				", opCode: "+opCode +"]";
	}
}
