/*
 * Holds a message waiting for a tray to fetch it. Its fields are final, and sendTime is stamped at
 * construction for the expiry check.
 */
package cgn.xci.core.Tray;

import cgn.xci.core.Device.Device;
import cgn.xci.core.Msg.XciXmlMessage;

public class PendingMessage {
	public final XciXmlMessage message;
	public final Device device;
	public final long sendTime;
	public final XciXmlMessage.XmlMessageType messageType;
	
	public PendingMessage(Device d, XciXmlMessage.XmlMessageType messageType, XciXmlMessage m) {
		this.message = m;
		this.device = d;
		this.messageType = messageType;
		this.sendTime = System.currentTimeMillis();
	}
}
