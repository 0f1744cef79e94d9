/*
 * DELETE_CAP_INSIDE notification around a DeleteCapInside object; setCiId writes into that wrapped
 * object, so the change is seen by any other holder of it.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.DeleteCapInside;

public class NotifMessageDeleteCapInside extends NotifMessage {
  
  DeleteCapInside data;
  
  public NotifMessageDeleteCapInside(DeleteCapInside data) {
    super(NotifMessage.notifMessageType.DELETE_CAP_INSIDE);
    this.data = data;
  }
  
  public void setCiId( int i) {
    data.setCiId( i );
  }
  
  public int getCiId() {
    return data.getCiId();
  }

}
