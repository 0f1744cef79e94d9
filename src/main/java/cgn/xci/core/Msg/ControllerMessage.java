/*
 * Abstract base for controller messages: it fixes the outer type to CONTROLLER_MESSAGE and records
 * which controller subtype the concrete class is. The enum has one value, TRAY_REGISTER_RESPONSE.
 */
package cgn.xci.core.Msg;

public abstract class ControllerMessage extends XciMessage {
  protected ControllerMessageType controllerMessageType;

  public enum ControllerMessageType {
    TRAY_REGISTER_RESPONSE
  };

  public ControllerMessage(ControllerMessageType msgTyp) {
    super(XciMessage.messageType.CONTROLLER_MESSAGE);
    this.controllerMessageType = msgTyp;
  }

  public ControllerMessageType getControllerMessageType() {
    return controllerMessageType;
  }
}
