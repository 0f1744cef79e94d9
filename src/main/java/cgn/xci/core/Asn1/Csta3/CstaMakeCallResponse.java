/*
 * Response to a make-call request carrying the identifier of the new call as a type, a numeric
 * call part and a device string; it is matched to its request by the shared invoke id.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaMakeCallResponse extends CstaMessage {
	
	private final int callIDTyp;
	private final long callIDCall;
	private final String callIDDevice;
	
	public CstaMakeCallResponse(int invokeId, int callIDTyp, long callIDCall, String callIDDevice){
		super(CstaType.RESPONSE, invokeId, CSTA3_OPCODE_MAKE_CALL);
		this.callIDTyp = callIDTyp;
		this.callIDCall = callIDCall;
		this.callIDDevice = callIDDevice;
	}
	
	
	public int getCallIDTyp() {
		return callIDTyp;
	}

	public long getCallIDCall() {
		return callIDCall;
	}

	public String getCallIDDevice() {
		return callIDDevice;
	}

	/**
	 * Counts chars, not bytes, and throws NullPointerException if the device string was given as
	 * null.
	 */
	public int getCallIDDeviceLength(){
		return callIDDevice.length();
	}

	public String toString(){
		return "CstaMakeCallResponse(" + super.toString() + ")"+
				"[callIDTyp: "+callIDTyp+
				", callIDCall: "+callIDCall +
				", callIDDevice: "+callIDDevice+
				"]";
	}
}
