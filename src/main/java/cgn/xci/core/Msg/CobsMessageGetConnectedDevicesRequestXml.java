package cgn.xci.core.Msg;

import cgn.msg.xml.xci.GetConnectedDevicesRequest;

/**
 * Also tagged GET_CONNECTED_DEVICES_REQUEST, not the _XML constant, so handlers cannot tell it
 * apart from the plain variant by tag.
 */
public class CobsMessageGetConnectedDevicesRequestXml extends CobsMessage {

  GetConnectedDevicesRequest data;

  public CobsMessageGetConnectedDevicesRequestXml( GetConnectedDevicesRequest data ) {
    super( CobsMessage.CobsMessageType.GET_CONNECTED_DEVICES_REQUEST );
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
