/*
 * Carries a suspend-data-path request: an I/O cross-reference id, an I/O registration request id
 * and private data, all fixed at construction.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSuspendDataPathRequest extends CstaMessage {

	private final int IOCrfID;
	private final int IORegReqID;
	private final PrivateData privData;
	public CstaSuspendDataPathRequest (int invokeID, int IOCrfID, int IORegReqID, PrivateData pv)  {
		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_SUSPEND_DATA_PATH);
		this.IOCrfID = IOCrfID;
		this.IORegReqID = IORegReqID;
		this.privData = pv;
	}
	
	
	public int getIOCrfID() {
		return(IOCrfID);
	}
	
	public int getIORegReqID() {
		return(IORegReqID);
	}
	
	public PrivateData getPrivateData() {
		return(privData);
	}
	
	@Override
	public String toString() {
		// Needs a non-null privData; its text follows the registration id with no separator.
		return("CstaSuspendDataPathRequest(" + super.toString() + ")[IOCrfID: " + IOCrfID
				+ ", IORegReqId: " + IORegReqID + privData.toString() + "]");
	}

}
