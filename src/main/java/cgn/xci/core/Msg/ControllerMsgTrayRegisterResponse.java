/*
 * Immutable TRAY_REGISTER_RESPONSE controller message that reports whether a tray registration
 * succeeded, together with an old and a new IP string. The class defines no toString of its own.
 */
package cgn.xci.core.Msg;

public class ControllerMsgTrayRegisterResponse extends ControllerMessage {

  private final boolean registered;
  private final String oldIp;
  private final String newIp;

  public ControllerMsgTrayRegisterResponse(final boolean registered, final String oldIp, final String newIp) {
    super(ControllerMessage.ControllerMessageType.TRAY_REGISTER_RESPONSE);
    this.registered = registered;
    this.oldIp = oldIp;
    this.newIp = newIp;
  }

  public boolean isRegistered() {
    return registered;
  }

  public String getOldIp() {
    return oldIp;
  }

  public String getNewIp() {
    return newIp;
  }
}
