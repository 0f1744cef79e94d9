/*
 * Wraps a GetConnectedDevicesRequest XML object as a COBS message; getDialNum reads the device
 * field from that object on each call.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.GetConnectedDevicesRequest;

/**
 * Tagged GET_CONNECTED_DEVICES_REQUEST_XML, so handlers tell it apart from the plain variant.
 */
public class CobsMessageGetConnectedDevicesRequestXml extends CobsMessage {

  /**
   * Package-private and not final, so code in this package can replace it after construction.
   */
  GetConnectedDevicesRequest data;

  public CobsMessageGetConnectedDevicesRequestXml( GetConnectedDevicesRequest data ) {
    super( CobsMessage.CobsMessageType.GET_CONNECTED_DEVICES_REQUEST_XML );
    this.data = data;
  }

  public String getDialNum() {
    return data.getDevice();
  }

  @Override
  public String toString() {
    return "CobsMessageGetConnectedDevicesRequestXml(" + super.toString() + ")[ data:" + data.toString() + "]";
  }

}
