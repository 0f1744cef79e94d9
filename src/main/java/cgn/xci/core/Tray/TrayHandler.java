/*
 * Handles tray traffic that arrives as XciMessage objects. Registration checks the device password
 * and then stores the tray's IP and port on the device. Execute commands and login-status
 * notifications are not pushed to the tray directly. They are stored in TrayMessages under a fresh
 * id, and only that id is sent to the tray. The tray then fetches the stored payload with a
 * GetTrayMessageRequest, authenticated against the device's password hash. Each tray exchange
 * opens a new socket, writes one message, reads one reply and closes.
 */
package cgn.xci.core.Tray;

import cgn.msg.xml.xci.Execute;
import cgn.msg.xml.xci.GetTrayMessageRequest;
import cgn.msg.xml.xci.Ping;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.TrayCommand;
import cgn.msg.xml.xci.TrayMessageRequest;
import cgn.msg.xml.xci.UCLoginStatusNotificationRequest;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Msg.TrayMessage;
import cgn.xci.core.Msg.TrayMessageRegister;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.Msg.XciXmlMessage;
import cgn.xci.core.XciController.PasswordCheck;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;
import cgn.xci.core.Xml.XmlSocketMarshall;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class TrayHandler implements XciMessagable {
	
	private static Logger logger = Logger.getLogger(TrayHandler.class);

	
	private TrayMessages trayMessages = new TrayMessages();
	
	/**
	 * Any message type other than TRAY_MESSAGE or XCI_XML_MESSAGE is only logged, and no reply is
	 * sent.
	 */
	public void handleXciMessage(XciMessage message) {
		switch (message.getMessageType()) {
			case TRAY_MESSAGE:
				handleTrayMessage((TrayMessage)message);
				break;
			case XCI_XML_MESSAGE:
				handleXciXmlMessage((XciXmlMessage)message);
				break;
			default:
				logger.error("TrayHandler.handleXciMessage(): Unknown XciMessage type arrived from HttpReceiver!" + message);
				break;
		}
	}
	
	private final Object registerSync = new Object();
	
	public void handleTrayRegisterMessage(TrayMessageRegister trayMessageRegister) {
		logger.info("handleTrayRegisterMessage(): " + trayMessageRegister.toString());
		// The lock makes lookup, password check and storing IP and port one step with respect to
		// other registrations.
		synchronized (registerSync) {
			String phoneNumber = trayMessageRegister.getPhoneNumber();
			int port = trayMessageRegister.getPort();
			String passwordFromTray = trayMessageRegister.getPassEncoded();
			String ip = trayMessageRegister.getIpAddr();
			
			Device device = DeviceRegistry.getInstance().getByCanonical(phoneNumber);
			if(device == null) {
				XciXmlMessage.sendStatusResponse(trayMessageRegister.getOwner(), ResponseType.NOK, "Device not found!");
				return;
			}
			if(!PasswordCheck.check(device, passwordFromTray)) {
				XciXmlMessage.sendStatusResponse(trayMessageRegister.getOwner(), ResponseType.NOK, "Authentication failed");
				return;
			}
			
			// These two values are what sendToTray connects to. logoutTray resets them to null and
			// 0.
			device.setTrayIp(ip);
			device.setTrayPort(port);
			XciXmlMessage.sendStatusResponse(trayMessageRegister.getOwner(), ResponseType.OK, "");
		}
	}

	public void handleTrayMessage(TrayMessage trayMessage) {
		switch (trayMessage.getTrayMessageType()) {
			case REGISTER:
				TrayMessageRegister trayMessageRegister = (TrayMessageRegister)trayMessage;
				handleTrayRegisterMessage(trayMessageRegister);
				break;
			default:
				logger.error("handleTrayMessage(): Unknown TrayMessage type received! " + trayMessage);
				break;
		}
	}


	public void handleExecute(XciXmlMessage xmlMessage) {
		Object o = xmlMessage.getXmlMessage();
		// instanceof is false for null, so the null test is redundant but harmless.
		if(o == null || !(o instanceof Execute)) {
			logger.error("handleExecute(): Ivalid message! " + xmlMessage);
			return;
		}
		Execute e = (Execute)o;
		Device device = DeviceRegistry.getInstance().getByCanonical(e.getPhone());
		if(device == null) {
			XciXmlMessage.sendStatusResponse(xmlMessage.getReplyTo(), ResponseType.NOK, "Device not found!");
			return;
		}
		
		TrayCommand tc = new TrayCommand();
		// The command text passes through XciConfig.replaceConfigs before it is stored for the
		// tray.
		tc.setCmd(XciConfig.getInstance().replaceConfigs(e.getCmd())); 

		XciXmlMessage nx = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_TRAY_COMMAND, tc);
		PendingMessage pm = new PendingMessage(device, nx.getType(), nx);
		// The payload is stored before the tray is contacted, so it can be fetched as soon as the
		// tray learns the id.
		String idHash = trayMessages.getNextIdHash();
		trayMessages.addPendingMessage(idHash, pm);
		TrayMessageRequest tmr = new TrayMessageRequest();
		tmr.setId(idHash);
		// The tray receives only the id, not the command. A null result covers an unregistered
		// tray, an unknown host and I/O failure.
		Object ro = sendToTray(device.getTrayIp(), device.getTrayPort(), tmr);
		
		if(ro == null) {
			XciXmlMessage.sendStatusResponse(xmlMessage.getReplyTo(), ResponseType.NOK, "");
			return;
		} 
		if(!(ro instanceof StatusResponse)) {
			XciXmlMessage.sendStatusResponse(xmlMessage.getReplyTo(), ResponseType.NOK, "Unknown message!");
			return;
		} 
		
		// On success, the tray's own StatusResponse is passed back to the caller unchanged.
		if(xmlMessage.getReplyTo() != null) {
			XciXmlMessage rx = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_STATUS_RESPONSE, ro);
			xmlMessage.getReplyTo().handleXciMessage(rx);
		}
	}

	public void handleGetTrayMessageRequest(XciXmlMessage xml) {
		if(xml == null) {
			logger.error("handleGetTrayMessageRequest(): null parameter!");
			return;
		}
		if(xml.getType() != XciXmlMessage.XmlMessageType.XML_MSG_GET_TRAY_MESSAGE_REQUEST) {
			logger.error("handleGetTrayMessageRequest(): null message!");
			return;
		}
		if(xml.getReplyTo() == null) {
			logger.error("handleGetTrayMessageRequest(): null replyTo!");
			return;
		}

		// The cast relies on the type check above matching the payload class.
		GetTrayMessageRequest gtmr = (GetTrayMessageRequest)xml.getXmlMessage();		
		if(gtmr.getId() == null || gtmr.getAuthEncoded() == null) {
			logger.error("sendPendingMessage(): invalid parameters!");
			XciXmlMessage.sendStatusResponse(xml.getReplyTo(), ResponseType.NOK, "Invalid parameters");
			return;
		}
		
		// The entry is removed before the password check, so each id can be fetched successfully
		// only once.
		PendingMessage pm = trayMessages.removePendingMessage(gtmr.getId());
		
		if(pm == null) {
			logger.error("sendPendingMessage(): no such message! ('" + gtmr.getId() + "')");
			XciXmlMessage.sendStatusResponse(xml.getReplyTo(), ResponseType.NOK, "No such message");
			return;
		}
		if(!pm.device.getPasswordHash().equals(gtmr.getAuthEncoded())) {
			logger.error("sendPendingMessage(): invalid password!");
			// On a wrong password the entry is put back, so the right tray can still fetch it
			// until it expires.
			trayMessages.addPendingMessage(gtmr.getId(), pm);
			XciXmlMessage.sendStatusResponse(xml.getReplyTo(), ResponseType.AUTH_FAILED, "No such message");
			return;
		}
		// The stored payload is rewrapped with its original message type and handed to the
		// requester.
		XciXmlMessage nm = new XciXmlMessage(pm.messageType, pm.message.getXmlMessage());
		xml.getReplyTo().handleXciMessage(nm);
	}
	
	public void handleXciXmlMessage(XciXmlMessage xmlMessage) {
		switch (xmlMessage.getType()) {
		case XML_MSG_EXECUTE:
			handleExecute(xmlMessage);
			break;
		case XML_MSG_GET_TRAY_MESSAGE_REQUEST:
			handleGetTrayMessageRequest(xmlMessage);
			break;
		default:
			logger.error("handleXciXmlMessage(): Unknown XciXmlMessage type received! " + xmlMessage);
			break;
		}
	}

	/**
	 * Tests if the given tray is alive
	 * @param d
	 * @param p
	 * @return true if the tray answered with PONG, false otherwise
	 */
	public boolean pingTray(Device d, Ping p) {
		Object o = sendToTray(d.getTrayIp(), d.getTrayPort(), p);
		
		if(o == null) {
			return false;
		}
		if(!(o instanceof StatusResponse)) {
			return false;
		}
		StatusResponse sr = (StatusResponse)o;
		// Any acknowledgement other than PONG counts as not alive.
		if(sr.getAck() == ResponseType.PONG)
			return true;
		return false;
	}
	
	/** Sends notification to tray of a device login/logout status change
	 * 
	 * @param device
	 * @param r
	 */
	public void sendLoginStatus(Device device, UCLoginStatusNotificationRequest r) {
		if(device == null) {
			return;
		}

		XciXmlMessage nx = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_UC_LOGIN_STATUS_NOTIFICATION, r);
		PendingMessage pm = new PendingMessage(device, nx.getType(), nx);
		String idHash = trayMessages.getNextIdHash();
		trayMessages.addPendingMessage(idHash, pm);
		TrayMessageRequest tmr = new TrayMessageRequest();
		tmr.setId(idHash);
		// The tray's reply is ignored. The notification stays queued until it is fetched or
		// expires.
		sendToTray(device.getTrayIp(), device.getTrayPort(), tmr);
		
	}
	
	private Object sendToTray(String trayIp, int trayPort, Object message) {
		// A port of 0 means no tray is registered, as set by logoutTray.
		if(trayIp == null || trayPort == 0) {
			logger.error("sendToTray(): Tray not registered for device.");
			return null;
		}
		Socket sock = null;
		try {
			try {
				sock = new Socket(trayIp, trayPort);
			} catch (UnknownHostException me) {
				logger.error("sendToTray(): unknown host " + trayIp + ", message: '" + message + "'.");
				return null;
			}
			
			try {
				// The timeout bounds how long readMessage can block waiting for the tray.
				sock.setSoTimeout(XciConfig.getInstance().getSocketTimeout());
			} catch (SocketException me) {
				logger.error("sendToTray(): SocketException: TrayIp: " + trayIp + ", message: '" + message + "'.");
				sock.close();
				return null;
			}
			
			XmlSocketMarshall xmlSM = new XmlSocketMarshall(sock, XciController.getXciXmlParser());
			logger.info("sendToTray(): sending message to Tray (" + trayIp + ":" + trayPort + "): '" + message + "'.");
			xmlSM.writeMessage(message, false);
			// Exactly one reply is read per exchange.
			Object o = xmlSM.readMessage();
			xmlSM.close();
			logger.debug("sendToTray(): message sent, response: " + o);
			return o;
		} catch (IOException e) {
			logger.error("sendToTray(): IOException: TrayIp: " + trayIp + ", message: '" + message + "'.");
			return null;
		} finally {
			try {
				if(sock != null)
					sock.close();
			} catch(IOException e) {
				logger.error("sendToTray(): closed failed.", e);
			}
		}
	}
	
	public void logoutTray(Device d) {
		d.setTrayIp(null);
		d.setTrayPort(0);
	}
}
