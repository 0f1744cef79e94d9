/*
 * Immutable application-request message, tagged APPLICATION_REQUEST_MESSAGE, that carries a URL,
 * the XciMessagable that sent it and a language.
 */
package cgn.xci.core.Msg;

import java.net.URL;

public class AppReqMessage extends XciMessage {
  private final URL url;
  private final XciMessagable sender;
  private final String language;

  public AppReqMessage(URL url, XciMessagable sender, String language) {
    super(XciMessage.messageType.APPLICATION_REQUEST_MESSAGE);
    this.url = url;
    this.sender = sender;
    this.language = language;
  }

  public URL getUrl() {
    return url;
  }
  public XciMessagable getSender() {
    return sender;
  }
  public String getLanguage() {
    return language;
  }

  @Override
  public String toString() {
    // The sender may be null and is then printed as null; url is dereferenced, so toString needs a
    // non-null url.
    if(sender == null) {
      return "AppReqMessage: [url: " + url.toString() + " sender: null]";
    }
    return "AppReqMessage: [url: " + url.toString() + " sender: " + sender.toString() + "]";
  }

}
