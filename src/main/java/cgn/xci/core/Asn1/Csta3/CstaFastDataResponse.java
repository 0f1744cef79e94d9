/*
 * An empty RESPONSE to the fast-data operation, identified only by its invoke id.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaFastDataResponse extends CstaMessage
{
    public CstaFastDataResponse(int invokeId)
    {
        super(CstaMessage.CstaType.RESPONSE, invokeId, CSTA3_OPCODE_FAST_DATA);
    }
    
    @Override
    public String toString()
    {
        return "CstaFastDataRequest(" +super.toString() + ")[" +
                "]";
    }
}
