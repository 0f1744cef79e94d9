/*
 * Edits a menu input value by multi-tap keypad entry: each press of a key cycles through the
 * characters mapped to it, and a timer commits the pending character after a configured delay and
 * redraws the device's menu. keyPressed, the timer task and the render methods share value,
 * mapVersion and lastKey. getText and getTruncText render "name:value" for the display, and getUrl
 * adds the value to the request URL as a query parameter.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.xci.InputFlagsType;
import cgn.msg.xml.xci.InputItemInfo;
import cgn.xci.core.Timer.TimerThread;
import cgn.xci.core.XciController.XciConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class MenuItemInput extends MenuItem {
	private static Logger	logger = Logger.getLogger(MenuItemInput.class);

	/**
	 * Maps a key's character code to the characters it cycles through; filled once by loadKeyMaps
	 * from the input flags and the device language.
	 */
	HashMap<Integer, String>	keyMaps = new HashMap<Integer, String>();
	
	private Device			device;
	/**
	 * 16 columns when the device uses short names, else 24; getTruncText fits the text into
	 * displaySize-1 of them.
	 */
	private int				displaySize;
	private String			name;
	private String			queryParam;
	private InputFlagsType	inputFlags;
	private String			url;
	private String			value;

	public MenuItemInput(Device device, InputItemInfo iII, String url) {
		super(MenuItemType.MI_INPUT);
		if ( logger.isDebugEnabled() )
			logger.debug("MenuItemInput(), input: device: ("+ device.toString() +"), InputItemInfo iII: " + iII + ", url: " + url);

		this.device = device;
		if  ( device.useShort() ) {
			if ( iII.getShortName() != null )
				name = iII.getShortName();
			else
				name = iII.getName();
			displaySize = 16;
		}
		else {
			name = iII.getName();
			displaySize = 24;
		}
		queryParam = iII.getQueryParam();
		// A missing default becomes empty, so later appends and length checks need no null test.
		value = iII.getDefaultValue();
		if ( value == null )
			value = "";

		inputFlags = iII.getInputFlags();
		this.url = url;
		
		// Runs last because the maps depend on inputFlags and device, set above.
		loadKeyMaps();
	}

	private String getShownValue() {
		logger.debug("getShownValue()");
		
		if ( inputFlags == InputFlagsType.AP ) {
		}
		else if ( inputFlags == InputFlagsType.NP ) {
		}
		
		String rv = value; 
		if ( mapVersion == -1 )
			// cursor shown while no character is being cycled
			rv += "_";

		return rv;
	}

	@Override
	public String getText() {
		return name + ":" + getShownValue();
	}

	/**
	 * Example: value "a b+" encodes to "a+b%2B", and the replace turns it into "a%20b%2B".
	 */
	@Override
	public String getUrl() {
		// The value is URL encoded with spaces as %20, as loadUrl turns a '+' into %2B.
		return url + "&" + queryParam +"=" + URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
	
	/**
	 * Index in the current key's map of the pending, still cycling character; -1 when none is
	 * pending and the cursor is drawn.
	 */
	private int mapVersion=-1;
	private int lastKey=-1;

	public void keyPressed(int keyCode) {

		// Every press cancels the commit timer; only a cycling press below starts a new one.
		stopKeyTimer();
		logger.debug("keyPressed(), value: " + keyCode);

		// Key code 244 deletes the last character and clears mapVersion, so nothing stays pending.
		if ( keyCode == 244 ) {
			logger.debug("keyPressed(): left");
			
			mapVersion = -1;
			if ( value.length() > 0 )
				value = value.substring(0, value.length()-1);
			
			return;
		}

		if ( !( keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#' ) ) {
			logger.error("keyPressed(): Unknow keycode received: " + keyCode);
			return;
		}
		logger.debug("keyPressed(): value is number, * or #");

		String actMap = keyMaps.get(keyCode);
		if ( actMap == null )
		{
			logger.error("keyPressed(): empty map for keycode: " + keyCode);
			return;
		}
		
		// Keys mapped to an empty string, '*' and '#' in the numeric modes, are ignored.
		if ( actMap.length() == 0 )
			return;
		
		// A one-character map has nothing to cycle, so it commits any pending character, is
		// appended at once and no timer is started.
		if ( actMap.length() == 1 ) {
			mapVersion = -1;
			value += actMap;
			return;
			
		}
		
		// Switching keys leaves the previous pending character in place as committed.
		if ( lastKey != keyCode ) { // New key, so new start
			lastKey = keyCode;
			mapVersion=-1;
		}

		// Removes the pending character so the next one from the map replaces it.
		if ( mapVersion != -1 && value.length() > 0 )
		{
			value = value.substring(0, value.length()-1);
		}

		// Example with map "abcABC2": presses give a, then b replacing a, then c; the eighth press
		// wraps back to a. Once a timeout has reset mapVersion, the same key appends a new
		// character from index 0.
		mapVersion++;
		if ( mapVersion >= actMap.length() ) 
			mapVersion = 0;
		value += actMap.charAt(mapVersion);

		// start timeout
		startKeyTimer();
	}
	
	private void loadKeyMaps() {
		logger.debug("loadKeyMaps()");
		
		// The numeric modes N and NP map each digit to itself only; other modes use letter maps,
		// with umlauts and ß added when the language string contains "de".
		if ( inputFlags == InputFlagsType.N || inputFlags == InputFlagsType.NP ) {
			keyMaps.put((int) '0', "0");
			keyMaps.put((int) '1', "1");
			keyMaps.put((int) '2', "2");
			keyMaps.put((int) '3', "3");
			keyMaps.put((int) '4', "4");
			keyMaps.put((int) '5', "5");
			keyMaps.put((int) '6', "6");
			keyMaps.put((int) '7', "7");
			keyMaps.put((int) '8', "8");
			keyMaps.put((int) '9', "9");
			keyMaps.put((int) '*', "");
			keyMaps.put((int) '#', "");
		} 
		else {
			if ( device.getLanguage().contains("de") )
			{
				keyMaps.put((int) '0', "0+");
				keyMaps.put((int) '1', "1 ");
				keyMaps.put((int) '2', "abcABC2äÄ");
				keyMaps.put((int) '3', "defDEF3");
				keyMaps.put((int) '4', "ghiGHI4");
				keyMaps.put((int) '5', "jklJKL5");
				keyMaps.put((int) '6', "mnoMNO6öÖ");
				keyMaps.put((int) '7', "pqrsPQRS7ß");
				keyMaps.put((int) '8', "tuvTUV8üÜ");
				keyMaps.put((int) '9', "wxyzWXYZ9");
				keyMaps.put((int) '*', "*-/=,.!?&()%@");
				keyMaps.put((int) '#', "#");
			} else {
				keyMaps.put((int) '0', "0+");
				keyMaps.put((int) '1', "1 ");
				keyMaps.put((int) '2', "abcABC2");
				keyMaps.put((int) '3', "defDEF3");
				keyMaps.put((int) '4', "ghiGHI4");
				keyMaps.put((int) '5', "jklJKL5");
				keyMaps.put((int) '6', "mnoMNO6");
				keyMaps.put((int) '7', "pqrsPQRS7");
				keyMaps.put((int) '8', "tuvTUV8");
				keyMaps.put((int) '9', "wxyzWXYZ9");
				keyMaps.put((int) '*', "*-/=,.!?&()%@");
				keyMaps.put((int) '#', "#");
			}
		}
	}	
	
	/**
	 * Example, displaySize 16, name "Name", value "abcdefghijklmn", nothing pending: the full text
	 * has 20 characters, over 15, so the value is cut from index min(14, 4+3+14-16) = 5, giving
	 * "Name:fghijklmn_" of 15 characters.
	 */
	public String getTruncText() {
		String retVal;

		if ( getText().length() <= displaySize-1 )
			retVal = getText();
		else {
			retVal = name+":";
			if ( mapVersion == -1 ) 
			{
				// Keeps only the tail of the value so name, colon, value and cursor fill the
				// displaySize-1 columns; a name too long for that keeps none of the value.
				retVal += value.substring(Math.min(value.length(), name.length() + 3 + value.length() - displaySize));
				retVal += "_";
			} else 
				retVal += value.substring(Math.min(value.length(), name.length() + 2 + value.length() - displaySize));
		}

		return retVal;
	}
	
	/**
	 * Fires once on the shared timer thread after a cycling press and commits the pending
	 * character.
	 */
	private class KeyTimer extends TimerTask {
		@Override
		public void run() {
			logger.debug("run(), mapversion: " + mapVersion);
			
			if ( mapVersion == -1 ) // unexpected timeout!
			{
				logger.error("run(): unexpected key timer!");
				return;
			}
			
			mapVersion = -1;
			device.showMenu();
		}
	}
	
	private KeyTimer keyTimer = null;
	
	public void startKeyTimer() {
		logger.debug("startKeyTimer()");
		
		if (keyTimer != null )
			keyTimer.cancel();

		keyTimer = new KeyTimer();
		// java.util.Timer takes the delay in milliseconds, so the configured key timeout is read
		// in those units.
		TimerThread.getTimer().schedule(keyTimer, XciConfig.getInstance().getKeyTimeout());
	}

	public void stopKeyTimer() {
		logger.debug("stopKeyTimer()");

		if (keyTimer == null ) 
			return;

		keyTimer.cancel();
		keyTimer = null;
		// Drops cancelled tasks from the timer's queue.
		TimerThread.getTimer().purge();
	}
}
