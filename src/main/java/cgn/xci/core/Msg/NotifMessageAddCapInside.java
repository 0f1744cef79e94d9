/*
 * ADD_CAP_INSIDE notification that wraps an AddCapInside XML object. Each getter reads the
 * matching value from that object on every call, so nothing is copied or checked here.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.AddCapInside;

import java.util.List;

public class NotifMessageAddCapInside extends NotifMessage {
  
  AddCapInside data;
  
  public NotifMessageAddCapInside(AddCapInside data) {
    super(NotifMessage.notifMessageType.ADD_CAP_INSIDE);
    this.data = data;
  }
  
  public int getCiId() {
    return data.getCiId();
  }
  
  public String getName() {
    return data.getName();
  }
  
  public String getIp() {
    return data.getIp();
  }
  
  public String getPort() {
    return data.getPort();
  }
  
  public int getNumChar() {
    return data.getNumChar();
  }

  @Override
  public String toString() {
    return "NotifMessageAddCapInside(" + super.toString() + 
                             ")[ data: " + data.toString() + "]";
  }

  /**
   * Returns whatever list the wrapped object gives, without making a copy of it here.
   */
  public List<Integer> getDomain() {
    return data.getDomain();
  }
}
