/*
 * Abstract base for notification messages: it sets the outer type to NOTIFICATION_MESSAGE and
 * stores which notification subtype the concrete class is, so handlers can switch on
 * getNotifMessageType.
 */
package cgn.xci.core.Msg;

/**
 * Abstract ancestor of notification message types.
 * Subtypes are listed in the enum notifMessageType.
 */
public abstract class NotifMessage extends XciMessage {
  
  /**
   * Set by the constructor; being protected, it can still be reassigned by subclasses.
   */
  protected notifMessageType notifMsgType;

  public enum notifMessageType {
    ADD_CAP_INSIDE,
    REFRESH_ALL_CAP_INSIDE,
    ADD_DEVICE,
    ADD_DOMAIN,
    MODIFY_DEVICE,
    DELETE_DEVICE,
    MODIFY_DOMAIN,
    DELETE_DOMAIN,
    MODIFY_CAP_INSIDE,
    DELETE_CAP_INSIDE
  }; 
  
  public NotifMessage(notifMessageType notifMsgType) {
    super(XciMessage.messageType.NOTIFICATION_MESSAGE);
    this.notifMsgType = notifMsgType;
  }
  
  public notifMessageType getNotifMessageType() {
    return notifMsgType;
  }
  
  @Override
  public String toString() { 
    return "NotifMessage: ( " + super.toString() +
                             " )[notifMessageType" + notifMsgType + "]";
  }

}
