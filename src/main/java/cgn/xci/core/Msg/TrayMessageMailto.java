/*
 * Tray message of subtype MAILTO that holds a Start payload; like the call info message, it
 * exposes only the phone number.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.Start;

public class TrayMessageMailto extends TrayMessage {
	private final Start				data;

	public TrayMessageMailto(Start data) {
		super(trayMessageType.MAILTO);
		this.data = data;
	}

	public String getPhoneNumber() {
		return data.getPhone();
	}

	@Override
	public String toString() {
		return "XciMsgMailto: ( " + super.toString() + " )" + "[" + "PhoneNumber" + data.getPhone() + "]";
	}
}
