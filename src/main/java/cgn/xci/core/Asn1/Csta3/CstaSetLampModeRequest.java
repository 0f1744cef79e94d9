/*
 * Request to set one lamp on the device given by a dialing number and its type. The lamp is picked
 * by lampID and the mode by lampMode; the REQUEST kind and the set-lamp-mode opcode are fixed by
 * the constructor.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSetLampModeRequest extends CstaMessage {

	private final int dialNumTyp;
	private final String dialNum;
	private final int lampID;
	private final int lampMode;
	
	/**
	 * These ints hide the short lamp constants of CstaMessage inside this class; the values are
	 * the same, 0 to 5.
	 */
	public static final int LAMP_MODE_BROKEN_FLUTTER= 0;
	public static final int LAMP_MODE_FLUTTER = 1;
	public static final int LAMP_MODE_OFF = 2;
	public static final int LAMP_MODE_STEADY = 3;
	
	public static final int LAMP_MODE_WINK = 4;
	public static final int LAMP_MODE_UNKNOWN = 5;
	
	/**
	 * lampMode is stored as given, with no check against the 0 to 5 range.
	 */
	public CstaSetLampModeRequest(int invokeID, int dialNumTyp, String dialNum, int lampID, int lampMode){
		
		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_SET_LAMP_MODE);
		this.dialNumTyp=dialNumTyp;
		this.dialNum =dialNum;
		this.lampID = lampID;
		this.lampMode = lampMode;
	}

	
	public int getDialNumTyp() {
		return dialNumTyp;
	}
	
	public String getDialingNumber() {
		return dialNum;
	}

	public int getLampID() {
		return lampID;
	}

	public int getLampMode() {
		return lampMode;
	}

	@Override
	public String toString(){
		return  "CstaSetLampModeRequest(" + super.toString() + ")" +
				"[dialNumTyp: "+dialNumTyp+
				", dialNum: "+dialNum+
				", lampID: "+lampID+
				", lampMode: "+lampMode+
				"]";
	}
}
