/*
 * Handles XCI XML requests about UC users, where each canonical device has at most one logged-in
 * user. handleXciMessage routes each request type to a handler. Login and logout change the
 * device-to-user store under loginSync. The other requests look up the device's user, usually
 * check that it is ready, hand the work to the User, and answer the message's reply target with
 * either a typed response or a status response. Login and logout outcomes are also pushed to the
 * device's tray through notifyTray.
 */
package cgn.xci.core.UC;

import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.UCDevice;
import cgn.msg.xml.xci.UCGetDeviceListRequest;
import cgn.msg.xml.xci.UCGetDeviceListResponse;
import cgn.msg.xml.xci.UCGetLoginStatusRequest;
import cgn.msg.xml.xci.UCGetPresenceStatusRequest;
import cgn.msg.xml.xci.UCGetPresenceStatusResponse;
import cgn.msg.xml.xci.UCLoginRequest;
import cgn.msg.xml.xci.UCLoginStatusNotificationRequest;
import cgn.msg.xml.xci.UCLogoutRequest;
import cgn.msg.xml.xci.UCNotificationType;
import cgn.msg.xml.xci.UCOriginatorType;
import cgn.msg.xml.xci.UCSearchRequest;
import cgn.msg.xml.xci.UCSearchResponse;
import cgn.msg.xml.xci.UCSetPreferredDeviceRequest;
import cgn.msg.xml.xci.UCSetPresenceStatusRequest;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.Msg.XciXmlMessage;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Manages logged in users for devices (=telephones).
 */
public class UserHandler implements XciMessagable	{

	// log4j
	private static Logger logger = Logger.getLogger(UserHandler.class);
	
	/**
	 * Store of the logged-in users, keyed by canonical device string; every handler looks users up
	 * here by the device named in its request.
	 */
	private final UsersDB	users;
	
	/**
	 * Initialize from the device related uc server database
	 */
	public UserHandler() {
		logger.debug("UserHandler()");
		// Building the store also creates the registration table if needed and re-authenticates
		// each stored user, so that work runs before this handler serves any message.
		users = new UsersDB();
	}
	
	/**
	 * Held around the whole lookup, remove and add sequence in login and logout, so two requests
	 * for one device cannot both see "no user" and both add one. The read-only handlers do not
	 * take it.
	 */
	private final Object loginSync = new Object();
	
	/**
	 * Covers three cases for the request's device: no user yet, a user with another name, or the
	 * same name with another password. The same name with no password or a matching password needs
	 * no new login.
	 */
	private void handleLoginRequest(XciXmlMessage um) {
		// Only login messages are processed; any other type returns with no reply.
		if (um.getType() != XciXmlMessage.XmlMessageType.XML_MSG_LOGIN_REQUEST)
			return;

		UCLoginRequest lr = (UCLoginRequest) um.getXmlMessage();
		// Chooses how the sender is answered. A phone gets one final reply after authentication.
		// Any other originator gets an early OK saying authentication is in progress and learns
		// the outcome only through the tray notification.
		boolean fromPhone = lr.getOriginator() == UCOriginatorType.PHONE;
		
		// check login request parameters
		synchronized (loginSync) {
			// new user?
			String device = lr.getDevice();
			// One user per device, so this lookup decides which of the three cases applies.
			User u = users.getUser(device);	// check this (device <-> user) combination inside the user map
			if (u == null) {
				// if this a new user for this device, we need a password!
				if (lr.getUcPassword() == null) {
					logger.error("handleLoginRequest: new user ("+lr.getUcName()+") for device ("+device+") without password.");
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.NOK, "Password missing for UC login!");
					return;
				}
				
				// no user for device, so we create a new one
				u = new User(lr.getUcName(),lr.getUcPassword(),device);
				// user successfully created?
				if (u == null) {
					logger.error("handleLoginRequest: can't create user: "+lr.getUcName()+", device: "+device);
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.NOK, "Can't create UC user!");
					return;
				}
				
				// The early reply goes out before authenticate, so a non-phone sender gets no
				// reply on failure.
				if (!fromPhone)
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.OK, "Authentication is still in progress!");
				
				// The flag is true when the configured UC session time is 0; loadFromDB passes the
				// same flag when it restores users at startup.
				User.AuthenticationStatus as = u.authenticate(XciConfig.getInstance().getUCSessionTime() == 0);
				if (as != User.AuthenticationStatus.AUTH_OK) {
					String msg = "Authentication failed for UC!";
					// AUTH_EXPIRED gets its own text, and every other non-OK status gets the
					// generic failure text. Either way the user is not stored.
					if (as == User.AuthenticationStatus.AUTH_EXPIRED)
						msg = "Passphrase must be changed";
					logger.error("handleLoginRequest: login failed for user: "+lr.getUcName()+", device: "+device);
					if (fromPhone)
						XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.AUTH_FAILED, msg);
					notifyTray(device,UCNotificationType.LOGIN_FAILED,msg);
					return;
				}
				
				// tell the tray that something went ok!
				notifyTray(device,UCNotificationType.LOGIN_OK,null);
				
				// add user to our local list (and to DB)
				users.addUser(u);
				
				if (fromPhone) {
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.OK, "Logged in!");
				}
				logger.debug("handleLoginRequest(): added user "+lr.getUcName()+" to device: "+device+".");
				return;
			}
			
			
			// A different name on the same device replaces the current user instead of failing.
			boolean nameMatch = u.getUsername().equals(lr.getUcName());
			if (!nameMatch) {
				// for a user change we just login the new user and remove the old one
				User nu = new User(lr.getUcName(),lr.getUcPassword(),device);
				// user successfully created?
				if (u == null) {
					logger.error("handleLoginRequest: can't create user: "+lr.getUcName()+", device: "+device);
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.NOK, "Can't create UC user!");
					return;
				}
				
				if (!fromPhone)
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.OK, "Authentication is still in progress!");
				
				// from this point on the user status is "undefined", remove old user and send a logout message back to tray
				u.disconnect();
				users.delUser(device);
				notifyTray(device,UCNotificationType.LOGOUT_OK,null);
				
				User.AuthenticationStatus as = nu.authenticate(XciConfig.getInstance().getUCSessionTime() == 0);
				if (as != User.AuthenticationStatus.AUTH_OK) {
					String msg = "Authentication failed for UC!";
					if (as == User.AuthenticationStatus.AUTH_EXPIRED)
						msg = "Passphrase must be changed";
					logger.error("handleLoginRequest: login failed for user: "+lr.getUcName()+", device: "+device);
					if (fromPhone)
						XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.AUTH_FAILED, msg);
					notifyTray(device,UCNotificationType.LOGIN_FAILED,msg);
					return;
				}
				
				// tell the tray that something went ok!
				notifyTray(device,UCNotificationType.LOGIN_OK,null);
				
				// add user to our local list (and to DB)
				users.addUser(nu);
				
				if (fromPhone) {
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.OK, "Logged in!");
				}
				logger.debug("handleLoginRequest(): added user "+lr.getUcName()+" to device: "+device+".");
				return;
			}
			
			// user changed his password? (a known user may log in again without one)
			boolean passMatch = lr.getUcPassword() == null || u.getPassword().equals(lr.getUcPassword());
			if (passMatch) {
				// A repeat login neither re-authenticates nor notifies the tray; every sender gets
				// ALREADY_LOGGED_IN.
				XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.ALREADY_LOGGED_IN, "Logged in!");
				return;
			}
			
			// for a user password change we just login the new user and remove the old one
			User nu = new User(lr.getUcName(),lr.getUcPassword(),device);
			// user successfully created?
			if (nu == null) {
				logger.error("handleLoginRequest(): can't create user: "+lr.getUcName()+", device: "+device);
				XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.NOK, "Can't create UC user!");
				return;
			}
			
			if (!fromPhone)
				XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.OK, "Authentication is still in progress!");
			
			// from this point on the user status is "undefined", remove old user and send a logout message back to tray
			u.disconnect();
			users.delUser(device);
			notifyTray(device,UCNotificationType.LOGOUT_OK,null);
			
			User.AuthenticationStatus as = nu.authenticate(XciConfig.getInstance().getUCSessionTime() == 0);
			if (as != User.AuthenticationStatus.AUTH_OK) {
				String msg = "Authentication failed for UC!";
				if (as == User.AuthenticationStatus.AUTH_EXPIRED)
					msg = "Passphrase must be changed";
				logger.error("handleLoginRequest: login failed for user: "+lr.getUcName()+", device: "+device);
				if (fromPhone)
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.AUTH_FAILED, msg);
				notifyTray(device,UCNotificationType.LOGIN_FAILED,msg);
				return;
			}
			
			// tell the tray that something went ok!
			notifyTray(device,UCNotificationType.LOGIN_OK,null);
			
			// add user to our local list (and to DB)
			users.addUser(nu);
			
			if (fromPhone) {
				XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.OK, "Logged in!");
			}
			logger.debug("handleLoginRequest(): updated user "+lr.getUcName()+" to device: "+device+".");
		}
	}

	/**
	 * Disconnects and removes the device's user, notifies the tray, and answers OK only when a
	 * reply target is set, so logouts with no sender still work.
	 */
	private void handleLogoutRequest(XciXmlMessage um) {
		if (um.getType() != XciXmlMessage.XmlMessageType.XML_MSG_LOGOUT_REQUEST)
			return;
		
		UCLogoutRequest lr = (UCLogoutRequest) um.getXmlMessage();
		String device = lr.getDevice();
		
		synchronized (loginSync) {
			// if needed, remove current user from list and stop UC connection
			User u = users.getUser(device);
			// The disconnect, the removal from map and table, and the tray notice all happen under
			// loginSync, so a concurrent login for this device waits until the old user is gone.
			if (u != null) {
				u.disconnect();
				// remove user from our local list (and remove line from reg database)
				users.delUser(device);
				notifyTray(device,UCNotificationType.LOGOUT_OK,null);
			} else  {
				logger.warn("handleLogoutRequest(): device not found ('"+device+"').");

				// An unknown device is answered with NOK and an early return only when there is
				// someone to answer.
				if (um.getReplyTo() != null) {
					XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.NOK, "Device not found!");
					return;
				}
			}
		}

		// The log and the OK reply happen after the lock is released; they touch no shared state.
		logger.info("handleLogoutRequest(): user for device '"+device+"' logged out.");

		// send response command back to phone
		if (um.getReplyTo() != null)
			XciXmlMessage.sendStatusResponse(um.getReplyTo(), ResponseType.OK, "");
	}
	
	/**
	 * Does not take loginSync. The lookup relies on the store's own map synchronization, so a
	 * concurrent login or logout may swap the user around this call.
	 */
	private void handleSearchRequest(XciXmlMessage m) {
		UCSearchRequest usr = (UCSearchRequest) m.getXmlMessage();
		User u = users.getUser(usr.getDevice());
		if (u == null) {
			logger.error("handleSearchRequest(): user not found " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "User not found!");
			return;
		}
		if (!u.isReady()) {
			logger.error("handleSearchRequest(): user not ready for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "UC server not available!");
			return;
			}
				
		// A null result from the user's search is turned into a NOK status; otherwise the result
		// is wrapped as a search response.
		UCSearchResponse resp = u.search(usr);
		if (m.getReplyTo() == null)
			logger.error("User.handleSearchRequest: no reply to " + m);
		if (resp == null)
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "");
		else if (m.getReplyTo() != null) {
			XciXmlMessage xmlResp = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_SEARCH_RESPONSE, resp);
			m.getReplyTo().handleXciMessage(xmlResp);
		}
	}

	
	/**
	 * Queries the presence of the logged-in user's own name. A negative value from User means
	 * failure, and 0 or more is sent back as the status.
	 */
	private void handleGetPresenceStatusRequest(XciXmlMessage m) {
		UCGetPresenceStatusRequest upsr = (UCGetPresenceStatusRequest) m.getXmlMessage();
		User u = users.getUser(upsr.getDevice());
		if (u == null) {
			logger.error("handleGetPresenceStatusRequest(): user not found for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "User not found!");
			return;
		}
		if (!u.isReady()) {
			logger.error("handleGetPresenceStatusRequest(): user not ready for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "UC server not available!");
			return;
		}
		int r = u.getPresenceStatus(u.getUsername());
		// For example, r = 0 passes this test and is returned as status 0, while r = -1 produces
		// NOK.
		if (r > -1) {
			if (m.getReplyTo() == null) {
				logger.error("handleGetPresenceStatusRequest: null destination.");
				return;
			}
			UCGetPresenceStatusResponse resp = new UCGetPresenceStatusResponse();
			resp.setStatus(r);		
			XciXmlMessage xm = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_GET_PRESENCE_STATUS_RESPONSE, resp);
			m.getReplyTo().handleXciMessage(xm);
		}	
		else
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "");
	}

	private void handleSetPresenceStatusRequest(XciXmlMessage m) {
		UCSetPresenceStatusRequest upsr = (UCSetPresenceStatusRequest) m.getXmlMessage();
		User u = users.getUser(upsr.getDevice());
		if (u == null) {
			logger.error("handleSetPresenceStatusRequest(): user not found for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "User not found!");
			return;
		}
		if (!u.isReady()) {
			logger.error("handleSetPresenceStatusRequest(): user not ready for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "UC server not available!");
			return;
		}
		// The boolean from User maps straight to OK or NOK with an empty message.
		if(u.setPresenceStatus(upsr.getStatus()) == true)
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.OK, "");
		else
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "");
	}
	
	/**
	 * Returns the device list the User obtains from the UC server. A null list means failure, and
	 * an empty list is still sent as an empty response.
	 */
	private void handleGetDeviceListRequest(XciXmlMessage m) {
		UCGetDeviceListRequest ugdlr = (UCGetDeviceListRequest) m.getXmlMessage();
		User u = users.getUser(ugdlr.getDevice());
		if (u == null) {
			logger.error("handleGetDeviceListRequest(): user not found for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "User not found!");
			return;
		}
		if (!u.isReady()) {
			logger.error("handleGetDeviceListRequest(): user not ready for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "UC server not available!");
			return;
		}

		List<UCDevice> devices = u.getDeviceList();	
		if (devices == null) {
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "");
			return;
		}	

		UCGetDeviceListResponse ugdlresp = new UCGetDeviceListResponse();
		// The devices are added to the response's own list, which the response object creates.
		ugdlresp.getUcDeviceList().addAll(devices);

		// send response to original phone
		XciMessagable replyTo = m.getReplyTo();
		if (replyTo != null) {
			XciXmlMessage um = new XciXmlMessage(XciXmlMessage.XmlMessageType.XML_MSG_GET_DEVICE_LIST_RESPONSE, ugdlresp);
			replyTo.handleXciMessage(um);
		}		
	}
	
	/**
	 * Unlike the other per-user handlers, this one does not check isReady before delegating to the
	 * User.
	 */
	private void handleSetPreferredDeviceRequest(XciXmlMessage m) {
		UCSetPreferredDeviceRequest uspdr = (UCSetPreferredDeviceRequest) m.getXmlMessage();
		User u = users.getUser(uspdr.getDevice());
		if (u == null) {
			logger.error("handleSetPreferredDeviceRequest(): user not found for " + m);
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "User not found!");
			return;
		}
		if(u.setPreferredDevice(uspdr.getPrefDevice(),uspdr.getLineType()))
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.OK, "");
		else
			XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "");
	}

	/**
	 * Entry point for every message sent to this handler; only XCI_XML_MESSAGE is accepted.
	 */
	@Override
	public void handleXciMessage(XciMessage message) {
		if (logger.isDebugEnabled()) {
			logger.debug("User.handleXciMessage(): " + message.toString());
		}
		
		// Non-XML messages are logged and dropped with no reply, because only XML messages carry a
		// typed request and a reply target.
		if (message.getMessageType()!=XciMessage.messageType.XCI_XML_MESSAGE) {		// invalid message?
			logger.warn("Invalid message to Users : " + message.toString());
			return;
		}
			
		XciXmlMessage m = (XciXmlMessage) message;
		switch (m.getType()) {
			case XML_MSG_LOGIN_REQUEST:
				handleLoginRequest(m);
				break;
			case XML_MSG_LOGOUT_REQUEST:
				handleLogoutRequest(m);
				break;
			case XML_MSG_GET_PRESENCE_STATUS_REQUEST:
				handleGetPresenceStatusRequest(m);
				break;
			case XML_MSG_SET_PRESENCE_STATUS_REQUEST:
				handleSetPresenceStatusRequest(m);
				break;
			case XML_MSG_GET_DEVICE_LIST_REQUEST:
				handleGetDeviceListRequest(m);
				break;
			case XML_MSG_SET_PREFERRED_DEVICE_REQUEST:
				handleSetPreferredDeviceRequest(m);
				break;
			// Answered inline: OK only when the device has a user and that user is ready,
			// otherwise NOK with the reason.
			case XML_MSG_GET_LOGIN_STATUS_REQUEST: {
				UCGetLoginStatusRequest uglsr = (UCGetLoginStatusRequest) m.getXmlMessage();
				User u = users.getUser(uglsr.getDevice());
				if (u == null) {
					XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "User not found!");
					return;
				}
				if (!u.isReady()) {
					XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "UC server not available!");
					return;
				}
				XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.OK, "Logged in!");
				break;
			}
			case XML_MSG_SEARCH_REQUEST:
				handleSearchRequest(m);
				break;
			// Any XML type not listed here gets a NOK "Unknown message!" status, so the sender is
			// not left without an answer.
			default:
				logger.warn("Unhandled message to Users : " + message.toString());
				XciXmlMessage.sendStatusResponse(m.getReplyTo(), ResponseType.NOK, "Unknown message!");
				break;
			}
	}
	
	/**
	 * Resolves the canonical device through DeviceRegistry. If no device is registered, nothing is
	 * sent and only an info log is written. The error text is set only when one is given, as login
	 * OK and logout pass null.
	 */
	private static void notifyTray(String deviceCan, UCNotificationType status, String message) {
		Device d = DeviceRegistry.getInstance().getByCanonical(deviceCan);
		if (d == null) {
			logger.info("notifyTray(): no tray for device: "+deviceCan);
			return;
		}
		
		UCLoginStatusNotificationRequest st = new UCLoginStatusNotificationRequest();
		st.setStatus(status);
		
		if (message != null)
			st.setErrorMessage(message);
		
		// Delivery is left to the tray handler obtained from XciController.
		XciController.getTrayHandler().sendLoginStatus(d, st);
	}
}
