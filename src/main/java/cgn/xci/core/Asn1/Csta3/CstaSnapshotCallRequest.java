/*
 * Request for a snapshot of one call, named by a call identifier split into a type, a numeric call
 * part and a device string. The constructor fixes the REQUEST kind and the snapshot-call opcode.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSnapshotCallRequest extends CstaMessage {
	
	private final int callIDTyp;
	private final long callIDCall;
	private final String callIDDevice;
	
	public CstaSnapshotCallRequest(int invokeID, int callIDTyp, long callIDCall, String callIDDevice){

		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_SNAPSHOT_CALL);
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
	 * Counts chars, not bytes, and throws NullPointerException if callIDDevice was given as null.
	 */
	public int getCallIDDeviceLength(){
		return callIDDevice.length();
	}
	
	public String toString(){
		return "CstaSnapshotCallRequest: (" + super.toString() + ")"+
				"[callIDTyp: "+callIDTyp+
				", callIDCall: "+callIDCall+
				", callIDDevice:" +callIDDevice+ "]";
	}

}
