/*
 * Builds the empty-bodied reply to a system-status request, carrying only the invoke ID with the
 * RESPONSE tag.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSystemStatusResponse extends CstaMessage {

	
	public CstaSystemStatusResponse(int invokeID){
		super(CstaMessage.CstaType.RESPONSE, invokeID, CSTA3_OPCODE_SYSTEM_STATUS);
	}


	@Override
	public String toString() {
		return "CstaSystemStatusResponse(" + super.toString() + ")[" +  "]";
	}
	
}
