/*
 * Base for tray messages: each one is tagged TRAY_MESSAGE at the XciMessage level and carries a
 * second trayMessageType that names which tray subclass it is.
 */
package cgn.xci.core.Msg;

public abstract class TrayMessage extends XciMessage {
	public static enum trayMessageType  {
		REGISTER,
		STARTNETMEETING,
		CALLINFO,
		MAILTO
	}

	protected trayMessageType		trayMsgType;

	public TrayMessage(trayMessageType trayMsgType) {
		super(messageType.TRAY_MESSAGE);
		this.trayMsgType = trayMsgType;
	}

	public trayMessageType getTrayMessageType() {
		return (trayMsgType);
	}

	@Override
	public String toString(){
		return "TrayMessage: ( " + super.toString() + " )" + "[" + "trayMessageType" + trayMsgType + "]";
	}
}
