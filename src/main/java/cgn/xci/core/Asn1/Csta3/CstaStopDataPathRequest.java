/*
 * Requests that a data path be stopped, naming it by an I/O cross-reference id such as the one a
 * start-data-path response returns.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaStopDataPathRequest extends CstaMessage {

	private final int ioCrossRefId;

	public CstaStopDataPathRequest(int invokeId, int ioCrossRefId) {
		super(CstaType.REQUEST, invokeId, CSTA3_OPCODE_STOP_DATA_PATH);
		this.ioCrossRefId = ioCrossRefId;
	}

	public int getIoCrossRefId() {
		return ioCrossRefId;
	}

	@Override
	public String toString() {
		return "CstaStopDataPathRequest(" + super.toString() + ")[ioCrossRefId: " + ioCrossRefId + "]";
	}
}
