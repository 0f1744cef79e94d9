/*
 * Receiver contract for anything that accepts XciMessage objects through handleXciMessage.
 */
package cgn.xci.core.Msg;

public interface XciMessagable {
    public abstract void handleXciMessage(XciMessage msg);
}
