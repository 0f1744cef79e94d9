/*
 * Acknowledges a stop-data-path request and carries only what the base class holds, the invoke id
 * and the opcode.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaStopDataPathResponse extends CstaMessage {

	public CstaStopDataPathResponse(int invokeId) {
		super(CstaType.RESPONSE, invokeId, CSTA3_OPCODE_STOP_DATA_PATH);
	}

	@Override
	public String toString() {
		return "CstaStopDataPathResponse(" + super.toString() + ")[" + "]";
	}
}
