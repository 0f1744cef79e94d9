/*
 * DELETE_DOMAIN notification around a DeleteDomain object; setDomainId writes into that wrapped
 * object, so the new id is seen by any other holder of it.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.DeleteDomain;

public class NotifMessageDeleteDomain extends NotifMessage {
  
  DeleteDomain data;
  
  public NotifMessageDeleteDomain(DeleteDomain data) {
    super(NotifMessage.notifMessageType.DELETE_DOMAIN);
    this.data = data;
  }
  
  public void setDomainId( int i ) {
    data.setDomainId( i );
  }
  
  public int getDomainId() {
    return data.getDomainId();
  }

  
}
