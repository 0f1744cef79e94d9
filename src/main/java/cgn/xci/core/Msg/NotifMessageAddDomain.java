/*
 * ADD_DOMAIN notification that wraps an AddDomain XML object describing a numbering domain: its
 * identity, country and area codes, main number, dialing prefixes and outside access.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.AddDomain;

public class NotifMessageAddDomain extends NotifMessage {
  
  /**
   * Every getter below reads from this object on each call, so nothing is validated or copied, and
   * a null data makes every getter throw.
   */
  AddDomain data;
  
  public NotifMessageAddDomain(AddDomain data) {
    super(NotifMessage.notifMessageType.ADD_DOMAIN);
    this.data = data;
  }
  
  public int getDomainId() {
    return data.getDomainId();
  }
  
  public String getName() {
    return data.getName();
  }
  
  public String getCountryCode() {
    return data.getCountryCode();
  }
  
  public String getAreaCode() {
    return data.getAreaCode();
  }
  
  public String getMainNumber() {
    return data.getMainNumber();
  }
  
  public String getNatPrefix() {
    return data.getNatPrefix();
  }
  
  public String getInternatPrefix() {
    return data.getInternatPrefix();
  }
  
  public String getVnr() {
    return data.getVnr();
  }
  
  public String getOutsideAccess() {
    return data.getOutsideAccess();
  }

  @Override
  public String toString() {
    return "NotifMessageAddDomain(" + super.toString() + 
                             ")[ data: " + data.toString() + "]";
  }

}
