/*
 * Carries a CstaMessage as an XCI_CSTA_MESSAGE, together with the XciMessagable that owns it and
 * whether it came from the PBX or the application side. All three values are fixed at
 * construction.
 */
package cgn.xci.core.Msg;

import cgn.xci.core.Asn1.Csta3.CstaMessage;

public class XciCstaMessage extends XciMessage {
    public static enum OriginatorType {
        PBX,
        Application
    }
    private final XciMessagable				owner;
    private final OriginatorType			originator;
    private final CstaMessage				cstaMessage;

    public XciCstaMessage(XciMessagable owner, OriginatorType originator, CstaMessage cstaMessage) {
        super(messageType.XCI_CSTA_MESSAGE);
        this.owner = owner;
        this.originator = originator;
        this.cstaMessage = cstaMessage;
    }

    public XciMessagable getOwner() {
        return (this.owner);
    }

    /**
     * Protected, so only this package and subclasses can read the originator.
     */
    protected OriginatorType getOriginator() {
        return (this.originator);
    }

    public CstaMessage getCstaMessage() {
        return (this.cstaMessage);
    }

    /**
     * Owner and originator are null-checked here and print as null when absent.
     */
    @Override
    public String toString() {
        return "XciCstaMessage: (" + super.toString() + ")[" +
                "sender: " + (owner == null ? "null" : owner.toString())  + " " +
                "originator: " + (this.originator == null ? "null" : this.originator.toString())  + " " +
                "cstaMessage: " + cstaMessage.toString() + "]";
    }
}
