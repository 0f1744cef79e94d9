/*
 * Decides whether a supplied password hash matches the one stored on a device. The
 * canonical-number overload looks the device up in the DeviceRegistry singleton and delegates to
 * the Device overload. An unknown number, a null device or a null hash all yield false.
 */
package cgn.xci.core.XciController;

import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;

import org.apache.log4j.Logger;

public class PasswordCheck {

	private static Logger logger = Logger.getLogger(PasswordCheck.class);

	public static boolean check(String canonical, String passwordHash) {
		logger.info("PasswordCheck: canonical: " + canonical);

		Device device = DeviceRegistry.getInstance().getByCanonical(canonical);
		if (device == null) {
			logger.error("check(): device not found for number: " + canonical);
			return false;
		}

		return check(device, passwordHash);
	}

	// Return true if password is correct
	public static boolean check(Device device, String passwordHash) {
		if (device == null || passwordHash == null) {
			logger.error("check(): invalid parameters!");
			return false;
		}

		// This is an exact, case-sensitive string comparison, so the caller must produce the hash
		// in the same form as the stored one.
		return device.getPasswordHash().equals(passwordHash);
	}

}
