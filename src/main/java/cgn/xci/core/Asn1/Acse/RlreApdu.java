/*
 * Models a release response APDU tagged RLRE; it holds only an integer reason code, set once and
 * read through getReleaseRespReason.
 */
package cgn.xci.core.Asn1.Acse;

public class RlreApdu extends AcseApdu {
	
	private final int releaseResponseReason; 
	
	public RlreApdu(int releaseResponseReason) {
		super(RLRE);
		this.releaseResponseReason = releaseResponseReason;
	}

	public int getReleaseRespReason() {
		return releaseResponseReason;
	}
	
	public String toString() {
		return "RlreApdu [releaseResponseReason: " + releaseResponseReason + "]";
	}

}
