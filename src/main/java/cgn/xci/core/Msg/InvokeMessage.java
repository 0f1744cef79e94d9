/*
 * Immutable INVOKE_MESSAGE that carries an XML payload string and a target URL, held as a plain
 * string rather than a java.net.URL; toString prints both.
 */
package cgn.xci.core.Msg;

public class InvokeMessage extends XciMessage {

  private final String xmlMessage;
  private final String url;

  public InvokeMessage(String xmlMessage, String url) {
    super(XciMessage.messageType.INVOKE_MESSAGE);
    this.xmlMessage = xmlMessage;
    this.url = url;
  }

  public String getXmlMessage() {
    return xmlMessage;
  }
  public String getUrl() {
    return url;
  }
  @Override
  public String toString() {
    return "InvokeMessage(" + super.toString() + ")[xmlMessage: " + xmlMessage + ", url: " + url +"]";
  }

}
