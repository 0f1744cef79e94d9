package cgn.xci.core.Msg;

/**
 * Abstract ancestor of specialized COBS message types.
 * Subtypes are listed in the enum CobsMessageType.
 */
public abstract class CobsMessage extends XciMessage {

  /**
   * Subtype tag set once in the constructor, so handlers can switch on it without instanceof.
   */
  protected CobsMessageType cobsMessageType;

  public enum CobsMessageType {
    GET_CONNECTED_DEVICES_REQUEST,
    GET_CONNECTED_DEVICES_REQUEST_XML,
    EXECUTE
  } ;

  public CobsMessage(CobsMessageType msgTyp) {
    super(XciMessage.messageType.COBS_MESSAGE);
    this.cobsMessageType = msgTyp;
  }

  public CobsMessageType getCobsMessageType() {
    return cobsMessageType;
  }

  @Override
  public String toString() {
    return "CobsMessage(" + super.toString() + ")[ cobsMessageType:" + cobsMessageType + "]";
  }
}
