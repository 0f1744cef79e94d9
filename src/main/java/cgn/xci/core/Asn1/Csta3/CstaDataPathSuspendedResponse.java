/*
 * A RESPONSE to the data-path-suspended operation that carries only the invoke id and private
 * data.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaDataPathSuspendedResponse extends CstaMessage
{
    private final PrivateData privData;
    
    public CstaDataPathSuspendedResponse(int invokeID, PrivateData pv)
    {
        super(CstaType.RESPONSE, invokeID, CSTA3_OPCODE_DATA_PATH_SUSPENDED);
        this.privData = pv;
    }
    
    public PrivateData getPrivateData()
    {
        return privData;
    }
    
    @Override
    public String toString()
    {
        // A null privData makes this throw NullPointerException, because its toString is called
        // directly.
        return "CstaDataPathSuspendedResponse(" +super.toString() + privData.toString() + "]";
    }
}
