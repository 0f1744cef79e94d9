/*
 * Request to place a call from a calling number to a called number, each given with its
 * dialing-number type. The constructor fixes the REQUEST kind and the make-call opcode through
 * CstaMessage, and the getters hand the stored values to whatever builds the outgoing message.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaMakeCallRequest extends CstaMessage {
	
	private final int callingDialNumTyp;
	private final int calledDialNumTyp;
	private final String callingNumber;
	private final String calledNumber;
	private final int autoOriginate;
	
	public static final int PROMPT = 0;
	public static final int DO_NOT_PROMPT = 1;

	/**
	 * Arguments come as calling type, calling number, called type, called number, which is not the
	 * field order. Swapping the calling and called pairs still compiles, so check call sites when
	 * editing.
	 */
	public CstaMakeCallRequest(int invokeID, int callingDialNumTyp, String callingNumber, int calledDialNumTyp, String calledNumber, int autoOriginate){

		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_MAKE_CALL);
		this.callingDialNumTyp = callingDialNumTyp;
		this.calledDialNumTyp = calledDialNumTyp;
		this.callingNumber = callingNumber;
		this.calledNumber = calledNumber;
		this.autoOriginate = autoOriginate;
	}
	
	public int getCallingDialNumTyp() {
		return callingDialNumTyp;
	}

	public int getCalledDialNumTyp() {
		return calledDialNumTyp;
	}

	public String getCallingNumber() {
		return callingNumber;
	}

	public String getCalledNumber() {
		return calledNumber;
	}

	public int getAutoOriginate() {
		return autoOriginate;
	}

	@Override
	public String toString(){
		return  "CstaMakeCallRequest(" + super.toString() + ")" +
				"[callingDialNumTyp: "+callingDialNumTyp+
				", callingNumber: "+callingNumber+
				", calledDialNumTyp: "+calledDialNumTyp+
				", calledNumber: "+calledNumber+
				", autoOriginate: "+autoOriginate+
				"]";
	}
}
