/*
 * Tray message of subtype REGISTER that carries a Register payload plus the XciMessagable that
 * sent it. Phone, IP, port and both auth forms are read straight from the payload.
 */
package cgn.xci.core.Msg;

import cgn.msg.xml.xci.Register;

public class TrayMessageRegister extends TrayMessage {
	private final Register				data;
	/**
	 * Stored unchecked, so it may be null, and callers of getOwner must handle that.
	 */
	private final XciMessagable			owner;

	public TrayMessageRegister(Register data, XciMessagable owner) {
		super(trayMessageType.REGISTER);
		this.data = data;
		this.owner = owner;
	}

	public XciMessagable getOwner() {
		return (this.owner);
	}

	public String getPhoneNumber() {
		return data.getPhone();
	}

	public String getIpAddr() {
		return data.getIP();
	}

	public int getPort() {
		return data.getPort();
	}

	public String getAuth() {
		return data.getAuth();
	}

	/**
	 * Reads the encoded auth form, whereas getAuth reads the plain one.
	 */
	public String getPassEncoded() {
		return data.getAuthEncoded();
	}

	@Override
	public String toString(){
		// the auth credential is masked so it never ends up in logs
		return "TrayMessageRegister (" + super.toString() + ")" + "[" +
				" phoneNumber: " + data.getPhone() + ", " +
				"IpAddress: " + data.getIP() + ", " +
				"port: " + data.getPort() + ", " +
				"auth: " + (data.getAuth() == null ? "null" : "***") + "]";
	}
}
