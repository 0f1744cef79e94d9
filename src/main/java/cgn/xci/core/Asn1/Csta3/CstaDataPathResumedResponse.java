/*
 * A RESPONSE to the data-path-resumed operation that carries only the invoke id and private data.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaDataPathResumedResponse extends CstaMessage
{
    private final PrivateData privData;
    
    public CstaDataPathResumedResponse(int invokeID, PrivateData pv)
    {
        super(CstaType.RESPONSE, invokeID, CSTA3_OPCODE_DATA_PATH_RESUMED);
        this.privData = pv;
    }
    
    public PrivateData getPrivateData()
    {
        return privData;
    }
    
    @Override
    public String toString()
    {
        // privData must be non-null here, or building the string throws NullPointerException.
        return "CstaDataPathResumedResponse(" +super.toString() + privData.toString() + "]";
    }
}
