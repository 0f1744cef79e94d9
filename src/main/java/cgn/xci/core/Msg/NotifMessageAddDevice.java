/*
 * ADD_DEVICE notification around an AddDevice XML object. Each getter reads the matching field
 * from that object on every call, so nothing is copied or validated here.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.AddDevice;
import cgn.msg.xml.xci.ButtonEntryList;

public class NotifMessageAddDevice extends NotifMessage {
  
  /**
   * Package-private and mutable, so code in this package can swap the wrapped object after
   * construction.
   */
  AddDevice data;
  
  public NotifMessageAddDevice(AddDevice data) {
    super(NotifMessage.notifMessageType.ADD_DEVICE);
    this.data = data;
  }
  
  public int getDeviceId() {
    return data.getDeviceId();
  }
  
  public int getDomainId() {
    return data.getDomainId();
  }
  
  public String getPassword() {
    return data.getPassword();
  }
  
  public String getDeviceType() {
    return data.getDeviceType();
  }
  
  public ButtonEntryList getButtonEntryList() {
    return data.getButtonEntryList();
  }
  
  public String getExtension() {
    return data.getExtension();
  }
  
  public String getLanguage() {
    return data.getLanguage();
  }
  
  public int getAdaptorId() {
    return data.getAdaptorId();
  }

  /**
   * Prints the wrapped object through its own toString, so data must be non-null here.
   */
  @Override
  public String toString() {
    return "NotifMessageAddDevice(" + super.toString() + 
                             ")[ data: " + data.toString() + "]";
  }



}
