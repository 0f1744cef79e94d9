/*
 * Tray message of subtype STARTNETMEETING that holds a Start payload; it exposes only the phone
 * number, read from that payload on each call.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.Start;

public class TrayMessageStartNetMeeting extends TrayMessage {
	private final Start				data;

	public TrayMessageStartNetMeeting(Start data) {
		super(trayMessageType.STARTNETMEETING);
		this.data = data;
	}

	public String getPhoneNumber() {
		return data.getPhone();
	}

	@Override
	public String toString() {
		return "XciMsgStartNetMeeting: ( " + super.toString() + " )[" + "PhoneNumber: " + data.getPhone() + "]";
	}
}
