/*
 * Carries a snapshot-device request: the invoke id plus the dialing number to query and its number
 * type, both read back through getters.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSnapshotDeviceRequest extends CstaMessage {
	private final int dialNumTyp;  // could be implicit (just one choice of device identifier)
	private final String dialNum;
	public CstaSnapshotDeviceRequest(int invokeID, int dialNumTyp, String dialNum) {
		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_SNAPSHOT_DEVICE);
		this.dialNumTyp = dialNumTyp;
		this.dialNum = dialNum;
	
	}
	
	public int getDialNumTyp() {
		return(dialNumTyp);
	}
	
	public String getDialNum() {
		return(dialNum);
	}
}
