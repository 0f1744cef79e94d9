/*
 * Response to a set-lamp-mode request that holds only the invoke id and a PrivateData payload.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSetLampModeResponse extends CstaMessage {

	/**
	 * Public as well as final, so callers can read it directly or through getPrivateData.
	 */
	public final PrivateData privData;
	
	public CstaSetLampModeResponse(int invokeID,PrivateData pv){
		super(CstaType.RESPONSE, invokeID, CSTA3_OPCODE_SET_LAMP_MODE);
		privData=pv;
		
	}

	public PrivateData getPrivateData() {
    	return privData;
	}
    
	
    @Override
	public String toString(){
		// A null PrivateData makes this throw NullPointerException.
		return  "CstaSetLampModeResponse(" + super.toString() + privData.toString()+"]";
	}
}
