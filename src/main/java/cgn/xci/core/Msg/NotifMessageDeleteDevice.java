/*
 * DELETE_DEVICE notification that exposes only the device id, read from the wrapped DeleteDevice
 * object.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.DeleteDevice;

public class NotifMessageDeleteDevice extends NotifMessage {
  
  DeleteDevice data;
  
  public NotifMessageDeleteDevice(DeleteDevice data) {
    super(NotifMessage.notifMessageType.DELETE_DEVICE);
    this.data = data;
  }
  
  public int getDeviceId() {
    return data.getDeviceId();
  }
}
