/*
 * Response to a resume-data-path request that carries only the invoke id and a PrivateData
 * payload.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaResumeDataPathResponse extends CstaMessage {
    private final PrivateData privData;
	public CstaResumeDataPathResponse(int invokeID,PrivateData pv){
		super(CstaType.RESPONSE, invokeID, CSTA3_OPCODE_RESUME_DATA_PATH);
       privData=pv;
	}

	public PrivateData getPrivateData() {
    	return privData;
	}
    
	
    @Override
	public String toString(){
		// A null PrivateData makes this throw NullPointerException.
		return  "CstaResumeDataPathResponse(" + super.toString() + privData.toString()+"]";
	}

}
