/*
 * Response to a start-data-path request, carrying the I/O cross-reference id returned for the new
 * data path; a stop-data-path request takes the same kind of id.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaStartDataPathResponse extends CstaMessage {

	private final int ioCrossRefId;

	public CstaStartDataPathResponse(int invokeId, int ioCrossRefId) {
		super(CstaType.RESPONSE, invokeId, CSTA3_OPCODE_START_DATA_PATH);
		this.ioCrossRefId = ioCrossRefId;
	}

	public int getIoCrossRefId() {
		return ioCrossRefId;
	}

	@Override
	public String toString() {
		return "CstaStartDataPathResponse(" + super.toString() + ")[ioCrossRefId: " + ioCrossRefId + "]";
	}
}
