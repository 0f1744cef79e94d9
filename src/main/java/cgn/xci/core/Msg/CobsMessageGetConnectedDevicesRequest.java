/*
 * COBS message of type GET_CONNECTED_DEVICES_REQUEST that carries only a dial number, given as a
 * plain string and fixed at construction.
 */
package cgn.xci.core.Msg;

  public class CobsMessageGetConnectedDevicesRequest extends CobsMessage {
  private final String dialNum;

  public CobsMessageGetConnectedDevicesRequest(String dialNum) {
    super( CobsMessage.CobsMessageType.GET_CONNECTED_DEVICES_REQUEST );
    this.dialNum = dialNum;
  }

  public String getDialNum() {
    return dialNum;
  }

  @Override
  public String toString() {
    return "CobsMessageGetConnectedDevicesRequest(" + super.toString() + ")[ dialNum: " + dialNum + "]";
  }
}
