/*
 * Request to resume a data path, identified by an I/O cross-reference id and an I/O register
 * request id, with a PrivateData payload; the constructor fixes the REQUEST kind and the resume
 * opcode.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaResumeDataPathRequest extends CstaMessage {

	private final int IOCrfID;
	private final int IORegReqId;
    private final PrivateData privData;
	
	public CstaResumeDataPathRequest(int invokeID, int IOCrfID, int IORegReqId, PrivateData pv){
		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_RESUME_DATA_PATH);
		this.IOCrfID= IOCrfID;
		this.IORegReqId=IORegReqId;
        privData=pv;
    }

	public int getIOCrfID() {
		return IOCrfID;
	}
	
	
    public int getIORegReqID() {
		return IORegReqId;
	}
    
    public PrivateData getPrivateData() {
    	return privData;
	}

    
    @Override
	public String toString(){
		// privData.toString() is called directly, so a null PrivateData makes this throw
		// NullPointerException.
		return  "CstaResumeDataPathRequest(" + super.toString() + ")" +
		                          "[IOCrfID: "+IOCrfID+
								  ", IORegReqId: "+ IORegReqId+
								   privData.toString()+"]";
	}

}
