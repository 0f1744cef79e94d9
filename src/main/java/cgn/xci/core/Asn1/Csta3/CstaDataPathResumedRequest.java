/*
 * A REQUEST message with the data-path-resumed operation code that carries the invoke id, two IO
 * identifiers and private data. The two ids are final and fixed at construction. privData is
 * package-visible and not final, so code in this package can replace it after construction.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaDataPathResumedRequest extends CstaMessage
{
    private final int IOCrfID;
    private final int IORegReqID;
    PrivateData privData;
    
    public CstaDataPathResumedRequest(int invokeID, int IOCrfID, int IORegReqID, 
            PrivateData pv)
    {
        super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_DATA_PATH_RESUMED);
        this.IOCrfID = IOCrfID;
        this.IORegReqID = IORegReqID;
        this.privData = pv;
    }
    
    public int getIOCrfID()
    {
        return IOCrfID;
    }
    
    public int getIORegReqID()
    {
        return IORegReqID;
    }
    
    public PrivateData getPrivateData()
    {
        return privData;
    }
    
    @Override
    public String toString()
    {
        // Appending privData.toString() directly means a null privData makes this throw
        // NullPointerException instead of printing.
        return "CstaDataPathResumedReques(" +super.toString() + ")[" + 
                "IOCrfID: " + IOCrfID + ", " +
                "IORegReqID: " + IORegReqID + privData.toString() + "]";
    }
}
