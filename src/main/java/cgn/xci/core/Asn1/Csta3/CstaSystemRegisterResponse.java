/*
 * Holds a system-register response: the system status registration id, the status filter that
 * applies, and private data.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSystemRegisterResponse extends CstaMessage {
	private final int sysStatRegID;
	private final int statusFilter;
	private final PrivateData pv;


	public CstaSystemRegisterResponse(int invokeId, int sysStatRegID, int statusFilter,  PrivateData pv) {
		super(CstaType.RESPONSE, invokeId, CSTA3_OPCODE_SYSTEM_REGISTER);
		this.sysStatRegID = sysStatRegID;
		this.statusFilter = statusFilter;
		this.pv = pv;
	}
	
	public int getSystemRegisterID() {
		return(sysStatRegID);
	}
	
	public int getStatusFilter() {
		return(statusFilter);
	}

	@Override
	public String toString() {
    // The private data is left out of this text; only the id and filter appear.
    return("CstaSystemRegisterResponse(" + super.toString() +
    		")[sysStatRegID: " + sysStatRegID + 
    		", statusFilter: " + statusFilter + "]");
   }

	public PrivateData getPrivateData() {
		return(pv);
	}
}
