/*
 * Maps button numbers to application ids and turns a button into that application's URL. The id is
 * looked up in ApplicationRegistry at call time, so a URL change there shows up without rebuilding
 * the list.
 */
package cgn.xci.core.Device;

import cgn.xci.core.Application.Application;
import cgn.xci.core.Application.ApplicationRegistry;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ButtonList {

	private static Logger logger = Logger.getLogger(ButtonList.class);

	HashMap<Integer, Integer> buttonMap;

	public ButtonList() {
		buttonMap = new HashMap<>();
	}

	public ButtonList(ButtonList buttonList) {
		// Copies the map, so buttons added to either list afterwards do not appear in the other.
		this.buttonMap = new HashMap<>(buttonList.buttonMap);
	}

	public synchronized void addButton(int button, int xmlAppId) {
		buttonMap.put(button,xmlAppId);
	}

	/**
	 * Returns null, after logging, when the button has no id or the id has no registered
	 * application.
	 */
	public String getApplicationURLByButton(int button) {
		Integer xmlAppId = buttonMap.get(button);
		if (xmlAppId == null) {
			logger.error("xml_app_id not found for button " + button);
			return null;
		}

		Application application = ApplicationRegistry.getInstance().getById(xmlAppId);
		if (application == null) {
			logger.error("Application not found for xml_app_id " + xmlAppId);
			return null;
		}
		return application.getURL();
	}

	@Override
	public String toString() {
		return "Buttonlist [buttonmap: " + buttonMap + "]";
	}
}
