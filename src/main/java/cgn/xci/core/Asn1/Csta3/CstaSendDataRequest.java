/*
 * Request that sends text to a device over an I/O cross-reference, with a cause code, a display
 * mode, an audible indication and PrivateData. The constructor fixes the REQUEST kind and the
 * send-data opcode. The getters expose each value, and printIoData renders the text as hex for the
 * log.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSendDataRequest extends CstaMessage {
	
	private final int ioCrossRefId;
	private final String ioData;
	private final int ioCause;
    private final PrivateData privateData;
    private final int displayMode;
    private final int audibleIndication;

	public static final int IO_CAUSE_CHARACTER_COUNT_REACHED = 36;
	public static final int IO_CAUSE_SWITCHING_FUNCTION_TERMINATED = 54;
	
	/**
	 * These int constants hide the String constants of the same names in CstaMessage. Unqualified
	 * uses here, and uses qualified by CstaSendDataRequest, therefore pick the int values 0 and 1.
	 */
	public static final int DISPLAY_MODE_TEMPORARY = 0;
	public static final int DISPLAY_MODE_FIXED = 1;
	
	public static final int AUDIBLE_INDICATION_SILENT = 0;
	public static final int AUDIBLE_INDICATION_BEEP = 1;

	public CstaSendDataRequest(int invokeId, int ioCrossRefId, String ioData, int ioCause, PrivateData privateData, int displayMode, int audibleIndication){

		super(CstaType.REQUEST, invokeId, CSTA3_OPCODE_SEND_DATA);
		this.ioCrossRefId = ioCrossRefId;
		this.ioData = ioData;
		this.ioCause = ioCause;
		this.privateData =privateData;
		this.displayMode=displayMode;
		this.audibleIndication=audibleIndication;
	}
	
	public int getIoCrossRefId() {
		return ioCrossRefId;
	}

	public String getIoData() {
		return ioData;
	}
	
	/**
	 * Returns the char count, which can differ from the byte count shown by printIoData for
	 * non-ASCII text.
	 */
	public int getIoDataLength(){
		return ioData.length();
	}
	
	public int getDisplayMode() {
		return displayMode;
	}

	public int getAudibleIndication() {
		return audibleIndication;
	}


	public int getIoCause() {
		return ioCause;
	}
	
	public PrivateData getPrivateData() {
		return privateData;
	}


	/**
	 * getBytes() uses the platform default charset, so the hex shown for non-ASCII text can vary
	 * between machines; a null ioData throws NullPointerException.
	 */
	public String printIoData(){
		return  MyStringUtils.getHexString(ioData.getBytes());
	}
	
	/**
	 * A null ioData or privateData makes this throw NullPointerException.
	 */
	public String toString(){
		return  "CstaSendDataRequest(" + super.toString() + ")" +
				"[ioCrossRefId: "+ioCrossRefId+
				", ioData: "+printIoData()+
				", ioCause: "+ioCause+
				", displayMode: "+displayMode+
				", audibleIndication: "+audibleIndication+
				", "+privateData.toString()+
				"]";
	}
}
