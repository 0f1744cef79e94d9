/*
 * Applies configuration notifications to the shared singleton registries: adaptors, devices and
 * domains are added, changed or removed, and each outcome is reported through
 * XciXmlMessage.sendStatusResponse as OK or NOK. handleXciMessage_ hands notification messages to
 * handleNotifMessage, which switches on the notification type and casts to the matching message
 * class. Only the add-adaptor, add-device, add-domain and modify-device handlers are reached
 * through that switch; the other handlers are public and reached only by direct calls. Adaptor
 * handlers also start a new thread per adaptor, and domains are linked to an adaptor before its
 * thread starts.
 */
package cgn.xci.core.Notification;

import cgn.msg.xml.xci.ButtonEntry;
import cgn.msg.xml.xci.ButtonEntryList;
import cgn.msg.xml.xci.ResponseType;
import cgn.xci.core.Adaptor.Adaptor;
import cgn.xci.core.Adaptor.AdaptorRegistry;
import cgn.xci.core.Device.ButtonList;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Domain.Domain;
import cgn.xci.core.Domain.DomainRegistry;
import cgn.xci.core.Msg.NotifMessage;
import cgn.xci.core.Msg.NotifMessageAddCapInside;
import cgn.xci.core.Msg.NotifMessageAddDevice;
import cgn.xci.core.Msg.NotifMessageAddDomain;
import cgn.xci.core.Msg.NotifMessageDeleteCapInside;
import cgn.xci.core.Msg.NotifMessageDeleteDevice;
import cgn.xci.core.Msg.NotifMessageDeleteDomain;
import cgn.xci.core.Msg.NotifMessageModifyCapInside;
import cgn.xci.core.Msg.NotifMessageModifyDevice;
import cgn.xci.core.Msg.NotifMessageModifyDomain;
import cgn.xci.core.Msg.NotifMessageRefreshAllCapInside;
import cgn.xci.core.Msg.XciMessagable;
import cgn.xci.core.Msg.XciMessage;
import cgn.xci.core.Msg.XciXmlMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationHandler {

	private static Logger logger = Logger.getLogger(NotificationHandler.class);

	/**
	 * Resolves the IP, parses the port and creates the adaptor, then links each listed domain to
	 * it and starts its thread. For example, port "8080" parses to 8080, but "80a" throws
	 * NumberFormatException and is answered NOK.
	 */
	public void handleAddCapInside(NotifMessageAddCapInside addCapInside, XciMessagable statusTo) {
		if (addCapInside == null) {
			logger.error("handleAddCapInside(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		// Read before the try so the catch block can include the id in its log line.
		int ciId = addCapInside.getCiId();
		// An unknown host or a port that is not a number is answered NOK.
		try {
			String ip = addCapInside.getIp();
			// A literal address is parsed directly; a host name may need a DNS lookup, and failure
			// raises UnknownHostException.
			InetAddress address = InetAddress.getByName(ip);
			int port = Integer.parseInt(addCapInside.getPort());
			int numChar = addCapInside.getNumChar();
			// register the Adaptor
			Adaptor adaptor = Adaptor.createAdaptor(ciId, address, port, numChar);
			// register the adaptor at related domain
			Domain domain;
			// Domain ids with no registered domain are skipped without error, and the response is
			// still OK.
			for (Integer domainId : addCapInside.getDomain()) {
				domain = DomainRegistry.getInstance().getById(domainId);
				if (domain != null) {
					domain.setToAdaptor(adaptor);
				}
			}
			// start the thread for opening the connection for polling
			Thread thread = new Thread(adaptor);
			// The thread name carries the adaptor id, which tells adaptor threads apart in logs
			// and thread dumps.
			thread.setName("Adaptor-" + adaptor.getId());
			thread.start();
			// Send result message: OK
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
		} catch (UnknownHostException | NumberFormatException e) {
			// Send result error message: NOK
			logger.error("handleAddCapInside(): invalid address or port when registering adaptor! Id: " + ciId
					+ ". " + e.getMessage());
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
		}
	}

	/**
	 * Replaces the registered adaptor for this ciId with a new one built from the message,
	 * carrying over kept domain links, adding new ones, updating the devices that use it and
	 * starting a new polling thread. An unresolvable address or a non-numeric port is caught
	 * before the old adaptor is stopped, so it stays running and the sender gets NOK.
	 */
	public void handleModifyCapInside(NotifMessageModifyCapInside modifyCapInside, XciMessagable statusTo) {
		if (modifyCapInside == null) {
			logger.error("handleModifyCapInside(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		int ciId = modifyCapInside.getCiId();
		try {
			// get the existing adaptor
			Adaptor adaptor = AdaptorRegistry.getInstance().getById(ciId);
			// the updated address and port are checked before the old adaptor is given up
			String ip = modifyCapInside.getIp();
			InetAddress address = InetAddress.getByName(ip);
			int port = Integer.parseInt(modifyCapInside.getPort());
			// close and remove the adaptor
			adaptor.stopSmoothly();
			adaptor.closeConnection();
			AdaptorRegistry.getInstance().removeAdaptor(adaptor);
			// create the Adaptor with updated properties
			int numChar = modifyCapInside.getNumChar();
			Adaptor modifiedAdaptor = Adaptor.createAdaptor(ciId, address, port, numChar);
			// These setters apply the message values again after createAdaptor: the IP is resolved
			// a second time and the port parsed a second time.
			modifiedAdaptor.setAddress(InetAddress.getByName(modifyCapInside.getIp()));
			modifiedAdaptor.setPort(Integer.parseInt(modifyCapInside.getPort()));
			modifiedAdaptor.setNumberOfCharactersToCollect(modifyCapInside.getNumChar());
			// remove the domains whose relation with the adaptor has been cut
			List<Domain> domainList = new ArrayList<Domain>(adaptor.getDomains());
			for (Domain domain : domainList) {
				// A matched id is removed from the message's own domain list, so after this loop
				// that list holds only ids new to the adaptor. Example: old domains {1,2} and
				// message {2,3}: 1 is unlinked, 2 moves to the new adaptor and leaves the list,
				// and {3} is left for the next loop.
				if (modifyCapInside.getDomain().contains(domain.getId())) {
					// Integer.valueOf makes this List.remove(Object), removing the id by value;
					// passing the int would remove by index instead.
					modifyCapInside.getDomain().remove(Integer.valueOf(domain.getId()));
					// kept domains move from the old adaptor to the new one
					domain.removeDomainFromAdaptor(adaptor);
					domain.setToAdaptor(modifiedAdaptor);
				} else {
					// Domains dropped from the message are unlinked from the old adaptor, whose
					// domain list was copied before this loop.
					domain.removeDomainFromAdaptor(adaptor);
				}
			}
			// add the domains which had been added newly in the domain list of the adaptor
			for (Integer domainId : modifyCapInside.getDomain()) {
				// As in handleAddCapInside, unknown domain ids are skipped.
				Domain domain = DomainRegistry.getInstance().getById(domainId);
				if (domain != null) {
					domain.setToAdaptor(modifiedAdaptor);
				}
			}
			// update the devices using this adaptor
			DeviceRegistry.getInstance().updateDevicesAtAdaptor(ciId);
            // start the thread for opening the connection for polling
			Thread thread = new Thread(modifiedAdaptor);
			thread.setName("Adaptor-" + modifiedAdaptor.getId());
			thread.start();
			// send result message: OK
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
		} catch (UnknownHostException | NumberFormatException e) {
			// Send result error message: NOK
			logger.error("handleModifyCapInside(): invalid address or port when registering adaptor! Id: " + ciId
					+ ". " + e.getMessage());
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
		}
	}

	/**
	 * Stops and closes the adaptor, unregisters it and drops every device registered against it.
	 * There is no try block here, so apart from a null message the answer is always OK.
	 */
	public void handleDeleteCapInside(NotifMessageDeleteCapInside deleteCapInside, XciMessagable statusTo) {
		if (deleteCapInside == null) {
			logger.error("handleDeleteCapInside(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		int ciId = deleteCapInside.getCiId();
		Adaptor adaptor = AdaptorRegistry.getInstance().getById(ciId);
		adaptor.stopSmoothly();
		adaptor.closeConnection();
		AdaptorRegistry.getInstance().removeAdaptor(adaptor);
		DeviceRegistry.getInstance().removeDevices(adaptor);
		// Send a response
		XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
	}

	/**
	 * Any exception from refreshing all adaptors is logged and answered NOK with the same text
	 * used for bad parameters.
	 */
	public void handleRefreshAllCapInside(NotifMessageRefreshAllCapInside refreshAllCapInside,
			XciMessagable statusTo) {
		if (refreshAllCapInside == null) {
			logger.error("handleRefreshAllCapInside(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		try {
			Adaptor.refreshAllAdaptor();
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
		} catch (Exception e) {
			logger.error("handleRefreshAllCapInside(): Exception occured during refreshing adaptors! " + e.getMessage());
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
		}
	}

	/**
	 * Copies the device fields from the message, turns each button entry into a button number
	 * mapped to an application id, then registers the new Device. The ids are not checked against
	 * the adaptor or domain registries before registering.
	 */
	public void handleAddDevice(NotifMessageAddDevice addDevice, XciMessagable statusTo) {
		if (addDevice == null) {
			logger.error("handleAddDevice(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		// get the parameters
		int deviceId = addDevice.getDeviceId();
		int adaptorId = addDevice.getAdaptorId();
		int domainId = addDevice.getDomainId();
		String extension = addDevice.getExtension();
		String password = addDevice.getPassword();
		String deviceType = addDevice.getDeviceType();
		String language = addDevice.getLanguage();
		// put the button properties together
		ButtonEntryList bel = addDevice.getButtonEntryList();
		ButtonList btnList = new ButtonList();
		// Here the entries come from ButtonEntryList.getButtonEntry(); handleModifyDevice gets a
		// plain List of entries from its message instead.
		for (ButtonEntry btnEntry : bel.getButtonEntry()) {
			btnList.addButton(btnEntry.getButtonNumber(), btnEntry.getApplicationId());
		}
		// create and register the device
		Device device = new Device(deviceId, adaptorId, domainId, extension, password, deviceType, language, btnList);
		DeviceRegistry.getInstance().registerDevice(device);
		// Send a response
		XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
	}

	/**
	 * Builds a Domain from the nine fields carried in the message and registers it, answering OK.
	 */
	public void handleAddDomain(NotifMessageAddDomain addDomain, XciMessagable statusTo) {
		if (addDomain == null) {
			logger.error("handleAddDomain(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		// get the domain parameters
		int domainId = addDomain.getDomainId();
		String name = addDomain.getName();
		String countryCode = addDomain.getCountryCode();
		String natPrefix = addDomain.getNatPrefix();
		String internatPrefix = addDomain.getInternatPrefix();
		String outsideAccess = addDomain.getOutsideAccess();
		String areaCode = addDomain.getAreaCode();
		String mainNumber = addDomain.getMainNumber();
		String vnr = addDomain.getVnr();
		// create and register domain
		Domain domain = new Domain(domainId, name, countryCode, natPrefix, internatPrefix, outsideAccess, areaCode,
				mainNumber, vnr);
		DomainRegistry.getInstance().registerDomain(domain);
		// Send a response
		XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
	}

	/**
	 * Changes the registered Domain in place by assigning its fields directly, so every holder of
	 * that object sees the new values. The fields are set before updateDevicesAtDomain runs, so
	 * the device update reads the new values.
	 */
	public void handleModifyDomain(NotifMessageModifyDomain modifyDomain, XciMessagable statusTo) {
		if (modifyDomain == null) {
			logger.error("handleModifyDomain(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		// get the existing domain
		int domainId = modifyDomain.getDomainId();
		Domain domain = DomainRegistry.getInstance().getById(domainId);
		// set the domain parameters
		domain.name = modifyDomain.getName();
		domain.country_code = modifyDomain.getCountryCode();
		domain.nat_prefix = modifyDomain.getNatPrefix();
		domain.internat_prefix = modifyDomain.getInternatPrefix();
		domain.outside_access = modifyDomain.getOutsideAccess();
		domain.area_code = modifyDomain.getAreaCode();
		domain.main_number = modifyDomain.getMainNumber();
		domain.vnr = modifyDomain.getVnr();
		// register domain
		DomainRegistry.getInstance().registerDomain(domain);
		// change the related devices' properties
		DeviceRegistry.getInstance().updateDevicesAtDomain(domain);
		// Send a response
		XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
	}

	/**
	 * Unregisters the domain and then removes its devices, using the Domain returned by
	 * removeDomain as the key for that removal.
	 */
	public void handleDeleteDomain(NotifMessageDeleteDomain deleteDomain, XciMessagable statusTo) {
		if (deleteDomain == null) {
			logger.error("handleDeleteDomain(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		// remove the domain
		int domainId = deleteDomain.getDomainId();
		Domain domain = DomainRegistry.getInstance().getById(domainId);
		domain = DomainRegistry.getInstance().removeDomain(domain);
		// remove the devices with related domain
		DeviceRegistry.getInstance().removeDevices(domain);
		// Send a response
		XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
	}

	/**
	 * Handles a modify by removing the device and registering a new Device under the same id. No
	 * field is kept from the old device: every value, buttons included, comes from the message.
	 */
	public void handleModifyDevice(NotifMessageModifyDevice modifyDevice, XciMessagable statusTo) {
		if (modifyDevice == null) {
			logger.error("handleModifyDevice(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		// remove the device
		int deviceId = modifyDevice.getDeviceId();
		Device device = DeviceRegistry.getInstance().getByDeviceId(deviceId);
		// The old device leaves the registry before the new one with the same id is registered.
		DeviceRegistry.getInstance().removeDevice(device);
		// get the parameters
		int adaptorId = modifyDevice.getAdaptorId();
		int domainId = modifyDevice.getDomainId();
		String extension = modifyDevice.getExtension();
		String password = modifyDevice.getPassword();
		String deviceType = modifyDevice.getDeviceType();
		String language = modifyDevice.getLanguage();
		// put the button properties together
		List<ButtonEntry> bel = modifyDevice.getButtonEntryList();
		ButtonList btnList = new ButtonList();
		for (ButtonEntry btnEntry : bel) {
			btnList.addButton(btnEntry.getButtonNumber(), btnEntry.getApplicationId());
		}
		// create and register the device
		Device newDevice = new Device(deviceId, adaptorId, domainId, extension, password, deviceType, language,
				btnList);
		DeviceRegistry.getInstance().registerDevice(newDevice);
		// Send a response
		XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
	}

	/**
	 * Looks the device up by id and removes it from the registry, then answers OK.
	 */
	public void handleDeleteDevice(NotifMessageDeleteDevice deleteDevice, XciMessagable statusTo) {
		if (deleteDevice == null) {
			logger.error("handleDeleteDevice(): null message");
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Invalid parameters");
			return;
		}
		// remove the device
		int deviceId = deleteDevice.getDeviceId();
		Device device = DeviceRegistry.getInstance().getByDeviceId(deviceId);
		DeviceRegistry.getInstance().removeDevice(device);
		// Send a response
		XciXmlMessage.sendStatusResponse(statusTo, ResponseType.OK, "");
	}

	/**
	 * Dispatches by notification type; each cast relies on the type code matching the concrete
	 * message class. Every type without a case here, such as modify or delete of adaptors and
	 * domains, falls to the default branch and is answered NOK.
	 */
	public void handleNotifMessage(NotifMessage notifMessage, XciMessagable statusTo) {
		switch (notifMessage.getNotifMessageType()) {
		case ADD_CAP_INSIDE:
			NotifMessageAddCapInside addCapInside = (NotifMessageAddCapInside) notifMessage;
			handleAddCapInside(addCapInside, statusTo);
			break;

		case ADD_DEVICE:
			NotifMessageAddDevice addDevice = (NotifMessageAddDevice) notifMessage;
			handleAddDevice(addDevice, statusTo);
			break;

		case ADD_DOMAIN:
			NotifMessageAddDomain addDomain = (NotifMessageAddDomain) notifMessage;
			handleAddDomain(addDomain, statusTo);
			break;

		case MODIFY_DEVICE:
			NotifMessageModifyDevice modifyDevice = (NotifMessageModifyDevice) notifMessage;
			handleModifyDevice(modifyDevice, statusTo);
			break;

		default:
			logger.error(
					"handleNotifMessage(): Unknown type of NotifMessage arrived from HttpReceiver! " + notifMessage);
			XciXmlMessage.sendStatusResponse(statusTo, ResponseType.NOK, "Unknown message!");
			break;
		}
	}

	/**
	 * Routes only notification messages, passing null as the status target; any other message type
	 * is logged and gets no response.
	 */
	public void handleXciMessage_(XciMessage message) {
		switch (message.getMessageType()) {
		case NOTIFICATION_MESSAGE:
			NotifMessage notifMessage = (NotifMessage) message;
			handleNotifMessage(notifMessage, null);
			break;
		default:
			logger.error("NotificationHandler.handleXciMessage(): Unknown XciMessage type arrived! " + message);
			break;
		}
	}
}
