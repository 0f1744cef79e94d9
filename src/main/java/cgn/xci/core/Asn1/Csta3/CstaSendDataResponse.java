/*
 * Response to a send-data request that carries no payload beyond the invoke id, which matches it
 * to its request.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSendDataResponse extends CstaMessage {
	
	public CstaSendDataResponse(int invokeId){
		super(CstaType.RESPONSE, invokeId, CSTA3_OPCODE_SEND_DATA);
	}
	
	public String toString(){
		return "CstaSendDataResponse(" + super.toString() + ")"+
				"[ "+
				"]";
	}
}
