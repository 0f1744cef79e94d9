/*
 * Models a release request APDU tagged RLRQ, carrying one integer reason code fixed at
 * construction.
 */
package cgn.xci.core.Asn1.Acse;

public class RlrqApdu extends AcseApdu {
	
	private final int releaseReason; 
	
	public RlrqApdu(int releaseReason) {
		super(RLRQ);
		this.releaseReason = releaseReason;
	}

	public int getReleaseReason() {
		return releaseReason;
	}
	
	public String toString() {
		return "RlrqApdu [releaseReason: " + releaseReason + "]";
	}

}
