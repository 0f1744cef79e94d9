/*
 * A REQUEST message with the fast-data operation code. It carries a register request id, a dialing
 * number with its number type, a data path type, a payload string and private data. Every field is
 * final and set once in the constructor. The payload can be read as the raw string, as its length,
 * or as a hex dump of its bytes. toString uses the hex form, which makes non-printable data
 * readable.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaFastDataRequest extends CstaMessage
{
    private final int ioRegisterReqId;
    private final String dialingNumber;
    private final int dataPathType;
    private final String ioData;
    private final PrivateData privateData;
    private final int dialNumTyp;
    
    public CstaFastDataRequest(int invokeId, int ioRegisterReqId, String dialingNumber, int dataPathType, 
            String ioData, PrivateData privateData, int dialNumTyp)
    {
        super(CstaMessage.CstaType.REQUEST, invokeId, CSTA3_OPCODE_FAST_DATA);
        this.ioRegisterReqId = ioRegisterReqId;
        this.dialingNumber = dialingNumber;
        this.dataPathType = dataPathType;
        this.ioData = ioData;
        this.privateData = privateData;
        this.dialNumTyp = dialNumTyp;
    }
    
    public int getIoRegisterReqId()
    {
        return ioRegisterReqId;
    }
    
    public String getDialingNumber()
    {
        return dialingNumber;
    }
    
    public int getDataPathType()
    {
        return dataPathType;
    }

    public String getIoData()
    {
        return ioData;
    }

    /**
     * Counts UTF-16 chars, not bytes. When non-ASCII characters are present this can differ from
     * the byte count that printIoData dumps. A null ioData throws NullPointerException.
     */
    public int getIoDataLength()
    {
        return ioData.length();
    }

    public PrivateData getPrivateData()
    {
        return privateData;
    }
    
    public int getDialNumTyp()
    {
        return dialNumTyp;
    }

    public String printIoData()
    {
        // getBytes() with no argument encodes using the platform default charset, so the hex
        // output can vary between hosts for non-ASCII data.
        return MyStringUtils.getHexString(ioData.getBytes());
    }

    @Override
    public String toString()
    {
        // Both ioData and privateData must be non-null, because this calls methods on them
        // directly.
        return "CstaFastDataRequest(" +super.toString() + ")[" + 
                "ioRegisterReqId: " + ioRegisterReqId + ", " +
                "dialingNumber: " + dialingNumber + ", " +
                "dataPathType: " + dataPathType + ", " +
                "ioData: " + printIoData() + ", " + 
                privateData.toString() + 
                ", dialNumTyp: " + dialNumTyp +
                "]";
    }
}
