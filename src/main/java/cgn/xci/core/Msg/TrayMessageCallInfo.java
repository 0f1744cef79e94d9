/*
 * Tray message of subtype CALLINFO that carries a Start payload and exposes only its phone number,
 * which toString also prints.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.Start;

public class TrayMessageCallInfo extends TrayMessage {
	private final Start				data;

	public TrayMessageCallInfo(Start data) {
		super(trayMessageType.CALLINFO);
		this.data = data;
	}

	public String getPhoneNumber() {
		return data.getPhone();
	}

	@Override
	public String toString() {
		return "XciMsgCallInfo: ( " + super.toString() + " )" + "[" + "PhoneNumber" + data.getPhone() + "]";
	}
}
