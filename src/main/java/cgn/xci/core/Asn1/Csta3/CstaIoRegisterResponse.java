/*
 * A RESPONSE to the IO-register operation that carries its invoke id and an ioRegisterReqId. That
 * id has the same name and type as the one CstaFastDataRequest takes.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaIoRegisterResponse extends CstaMessage
{
    private final int ioRegisterReqId;
    
    public CstaIoRegisterResponse(int invokeId, int ioRegisterReqId)
    {
        super(CstaMessage.CstaType.RESPONSE, invokeId, CSTA3_OPCODE_IO_REGISTER);
        this.ioRegisterReqId = ioRegisterReqId;
    }

    public int getIoRegisterReqId()
    {
        return ioRegisterReqId;
    }

    @Override
    public String toString()
    {
        return "CstaIoRegisterResponse(" +super.toString() + ")[" + 
                "ioRegisterReqId: " + ioRegisterReqId + "]";
    }
}
