/*
 * A REQUEST message with the data-path-suspended operation code that carries the invoke id, two IO
 * identifiers and private data. The two ids are final. privData is package-visible and not final,
 * so code in this package can still replace it.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaDataPathSuspendedRequest extends CstaMessage
{ 
    private final int IOCrfID;
    private final int IORegReqId;
    PrivateData privData;
    
    public CstaDataPathSuspendedRequest(int invokeID,int IOCrfID, int IORegReqId, PrivateData pv)
    {
        super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_DATA_PATH_SUSPENDED);
        this.IOCrfID = IOCrfID;
        this.IORegReqId = IORegReqId;
        this.privData = pv;
    }
    
    public int getIOCrfID()
    {
        return IOCrfID;
    }
    
    public int getIORegReqID()
    {
        return IORegReqId;
    }
    
    public PrivateData getPrivateData()
    {
        return privData;
    }
    
    @Override
    public String toString()
    {
        // privData.toString() is called directly, so a null privData makes this throw
        // NullPointerException.
        return "CstaDataPathSuspendedRequest(" +super.toString() + ")[" + 
                "IOCrfID: " + IOCrfID + ", " +
                "IORegReqId: " + IORegReqId + privData.toString() + "]";
    }
}
