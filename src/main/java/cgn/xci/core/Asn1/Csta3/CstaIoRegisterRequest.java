/*
 * A REQUEST message with the IO-register operation code that names an IO device, a dialing number
 * type and private data. There are two constructors. The shorter one sets the type to
 * DIALING_NUMBER_TYPE_DIALING, so callers that need another type must use the four-argument form.
 * All fields are final.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaIoRegisterRequest extends CstaMessage
{
    private final String ioDevice;
    private final int dialNumTyp;
    private final PrivateData privateData;
    
    public CstaIoRegisterRequest(int invokeId, String ioDevice, int dialNumTyp, PrivateData privateData)
    {
        super(CstaMessage.CstaType.REQUEST, invokeId, CSTA3_OPCODE_IO_REGISTER);
        this.ioDevice = ioDevice;
        this.dialNumTyp = dialNumTyp;
        this.privateData = privateData;
    }
    
    public CstaIoRegisterRequest(int invokeId, String ioDevice, PrivateData privateData)
    {
        super(CstaMessage.CstaType.REQUEST, invokeId, CSTA3_OPCODE_IO_REGISTER);
        this.ioDevice = ioDevice;
        // default dial number type
        this.dialNumTyp = DIALING_NUMBER_TYPE_DIALING;
        this.privateData = privateData;
    }

    public String getIoDevice()
    {
        return ioDevice;
    }

    public int getIoDeviceLength()
    {
        // Returns the length in UTF-16 chars, not in encoded bytes. A null ioDevice throws
        // NullPointerException.
        return ioDevice.length();
    }

    public int getDialNumTyp()
    {
        return dialNumTyp;
    }

    public PrivateData getPrivateData()
    {
        return privateData;
    }

    @Override
    public String toString()
    {
        // privateData.toString() is called directly, so a null privateData makes this throw
        // NullPointerException.
        return "CstaIoRegisterRequest(" +super.toString() + ")[" +
                "ioDevice: " + ioDevice + ", " + 
                "dialNumTyp: " + dialNumTyp +", " + 
                privateData.toString() + "]";
    }
}
