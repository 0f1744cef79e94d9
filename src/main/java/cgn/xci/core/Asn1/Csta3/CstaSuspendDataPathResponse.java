/*
 * Response to a suspend-data-path request; besides the invoke id it carries only private data.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSuspendDataPathResponse extends CstaMessage {

	private final PrivateData privData;
	public CstaSuspendDataPathResponse (int invokeID, PrivateData pv)  {
		super(CstaType.RESPONSE, invokeID, CSTA3_OPCODE_SUSPEND_DATA_PATH);
		this.privData = pv;
	}
	
	public PrivateData getPrivateData() {
		return(privData);
	}
	
	@Override
	public String toString() {
		// Needs a non-null privData, whose text comes right after the base text.
		return("CstaSuspendDataPathResponse(" + super.toString() + privData.toString() + "]");
	}

}
