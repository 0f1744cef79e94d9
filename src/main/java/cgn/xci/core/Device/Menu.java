/*
 * Builds a navigable menu for a device from one of three XML payloads and drives it from
 * single-character key input. loadMenu picks a loader by looking for a root-name substring. The
 * loader unmarshals the XML through the shared parser and fills in the title, prompt, audio cue
 * and an ordered list of MenuItem entries. After start, handleIoData moves currentMenuItem around
 * that list, scrolls text or feeds input, and calls showMenu, which sends two concatenated display
 * lines to the device. Selecting an item hands its URL to device.loadUrl.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.xci.AudioIndicator;
import cgn.msg.xml.xci.CAPPhoneInput;
import cgn.msg.xml.xci.CAPPhoneMenu;
import cgn.msg.xml.xci.CAPPhoneText;
import cgn.msg.xml.xci.FlagsType;
import cgn.msg.xml.xci.MenuItemInfo;
import cgn.msg.xml.xci.TimerInfo;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


import org.apache.log4j.Logger;

public class Menu {
private static Logger logger = Logger.getLogger(Menu.class);	
	private String title;
    private String prompt;
    private String audibleIndication;
    private FlagsType flags;
    private TimerInfo timerInfo;
    /**
     * Order is the navigation order. Left and right step through this list by index, and the
     * loaders always append a generated or explicit Exit entry last, so a loaded menu is never
     * empty.
     */
    private ArrayList<MenuItem> menuItems;
    private Device device;
    /**
     * Index into menuItems, kept within [0, size) by the modulo steps in handleIoData.
     */
    private int currentMenuItem;

    
    public String getTitle() {
    	return title;
    }
    public void setTitle(String title) {
    	this.title = title;
    }
    public String getPrompt() {
    	return prompt;
    }
    public void setPrompt(String prompt) {
    	this.prompt = prompt;
    }
    public String getAudibleIndication() {
    	return audibleIndication;
    }
    public void setAudibleIndication(String audibleIndication) {
    	this.audibleIndication = audibleIndication;
    }
    public FlagsType getFlags() {
    	return flags;
    }
    public void setFlags(FlagsType flags) {
    	this.flags = flags;
    }
    public TimerInfo getTimerInfo() {
    	return timerInfo;
    }
    public void setTimerInfo(TimerInfo timerInfo) {
    	this.timerInfo = timerInfo;
    }
    
    /**
     * defaultSize only sets the list's initial capacity, not a limit. The device must be non-null
     * because its toString is called when debug logging is on.
     */
    public Menu(Device device, int defaultSize) {
    	if (logger.isDebugEnabled()) logger.debug("Menu(): device: " + device.toString() + " defaultSize: " + defaultSize);
        this.device = device;
        menuItems = new ArrayList<MenuItem>(defaultSize);
        currentMenuItem = 0;
    }
    

    public void addMenuItem(MenuItem item) {
        menuItems.add(item);
    }

    /**
     * Resets to the first entry and draws it. For text and input menus that entry is the text or
     * input item the loader added first.
     */
    public void start() {
        currentMenuItem = 0;
        showMenu();
    }

    public MenuItem getCurrentMenuItem() {
        return menuItems.get(currentMenuItem);
    }

    /**
     * Returns the part after "dial:" from the first item whose URL has exactly one colon, for
     * example "dial:1234" gives "1234". "dial:" alone or "dial:a:b" splits to a length other than
     * 2, so the search continues, and null is returned if no item matches.
     */
    public String searchForDial() {
    	String dial = null;
    	boolean found = false;
    	for (int index = 0; index < menuItems.size() && found == false; index++) {
    		String usedUrl = menuItems.get(index).getUrl();
    		if (usedUrl != null && usedUrl.startsWith("dial:")) {
    			String[] split = usedUrl.split(":");
    			if (split.length == 2) {
    				dial = split[1];
    				found = true;
    			}
    		}
    	}
    	return dial;
    }
    public void showMenu() {
    	logger.debug("showMenu()");
        String line1 = "";
        String line2 = "";
        MenuItem cItem = menuItems.get(currentMenuItem);
        logger.debug("showMenu(): menuItem: " + cItem.getMenuItemType());
        switch (cItem.getMenuItemType()) {
        case MI_MENU:
        		line1 = getTitle();
        		line2 = cItem.getText();
            break;
        case MI_COMMAND:
        		line1 = (getPrompt());
        		line2 = cItem.getText();
            break;
        case MI_INPUT:
        		// Input items pad both parts to 24 characters, so the input text always starts at
        		// offset 24. Longer strings are left as they are.
        		line1 = fillUp(getTitle(), 24);
        		line2 = fillUp(((MenuItemInput)cItem).getTruncText(), 24);
            break;
        case MI_TEXT:
        		line1 = "";
            line2 = cItem.getText();
            break;
        case MI_BACK:
        	line1 = (getPrompt());
    		line2 = cItem.getText();
        	break;
        case MI_EXIT:
        	line1 = getPrompt();
    		line2 = cItem.getText();
    		break;	
        // No case is left for other types, so both lines stay empty and an empty string is sent.
        default:
            break;
        }
        logger.debug("showMenu(): sending menu to device '" + line1 + line2 + "'");
        device.sendSendData(line1 + line2, "fixedMode", getAudibleIndication());
    }

    /**
     * Last accepted key and its time, per Menu instance, used to drop repeats. They are updated
     * only when a key gets through.
     */
    char repeatedSDKeyCode = 0;
    long repeatedSDTime = 0;

    public void handleIoData(String ioData) {
    	logger.debug("handleIoData()");
        if ( (ioData == null) || (ioData.length() < 1)) {
        	logger.error("Invalid IOData:" + ioData);
            return;
        }
        // Only the first character of ioData is used as the key code; any further characters are
        // ignored.
        char keyCode = ioData.charAt(0);

        // drop a key that repeats within the configured delay
        if (XciConfig.getInstance().getRepeatedSendDataDelay() > 0) {
            long newTime = Calendar.getInstance().getTimeInMillis();
            if (keyCode == repeatedSDKeyCode && repeatedSDTime + XciConfig.getInstance().getRepeatedSendDataDelay() > newTime) {
            	if (logger.isDebugEnabled()) logger.debug("handIoData: drop repeated ioData: " + repeatedSDKeyCode);
                return;
            }
            repeatedSDKeyCode = keyCode;
            repeatedSDTime = newTime;
        }
    	logger.debug("handleIoData(): Key code: " + (int) keyCode);
        MenuItem curItem = menuItems.get(currentMenuItem);
        switch (keyCode) {
        // Select Menu
        case '\u00f3':
            logger.debug("handleIoData(): loading url " + curItem.getUrl());
        	device.loadUrl(curItem.getUrl());
            break;
        // Left / right Menu
        case '\u00f4':
        	logger.debug("Menu_left");
            // On an input item this key is passed to the input item instead of moving the
            // selection.
            if (curItem.getMenuItemType() == MenuItem.MenuItemType.MI_INPUT) {
                MenuItemInput inputItem = (MenuItemInput) curItem;
                inputItem.keyPressed(keyCode);
                showMenu();
                break;
            }
            // A text item scrolls up first and only moves the selection once it is at the top.
            if (curItem.getMenuItemType() == MenuItem.MenuItemType.MI_TEXT) {
            	MenuItemText textMenu = (MenuItemText)curItem;
            	if (textMenu.isAtTop() == false) {
            		textMenu.up();
            		showMenu();
            		break;
            	}
            }
            // Adding size-1 and taking the modulo steps back one with wrap-around. With 4 items,
            // index 0 becomes 3 and index 2 becomes 1.
            currentMenuItem += menuItems.size() - 1;
            currentMenuItem %= menuItems.size();
            curItem = menuItems.get(currentMenuItem);
            // Input items are stepped over by one more move. Because loadPhoneInput puts the input
            // item at index 0, moving from index 1 lands on the last entry.
            if (curItem.getMenuItemType() == MenuItem.MenuItemType.MI_INPUT) {
                currentMenuItem += menuItems.size() - 1;
                currentMenuItem %= menuItems.size();
            }
            showMenu();
            break;
        case '\u00f5':
        case '\u0151':
        	logger.debug("Menu_right");
            // Right is ignored on an input item, so from there the selection can't advance with
            // this key.
            if (curItem.getMenuItemType() == MenuItem.MenuItemType.MI_INPUT) {
                break;
            }
            // A text item scrolls down until isAtEnd, and only then does the selection advance.
            if (curItem.getMenuItemType() == MenuItem.MenuItemType.MI_TEXT) {
            	MenuItemText textMenu = (MenuItemText)curItem;
            	if (textMenu.isAtEnd() == false) {
            		textMenu.down();
            		showMenu();
            		break;
            	}
            }
            // Advances with wrap-around, for example index 3 of 4 goes back to 0, then skips an
            // input item the same way as moving left.
            currentMenuItem++;
            currentMenuItem %= menuItems.size();
            curItem = menuItems.get(currentMenuItem);
            if (curItem.getMenuItemType() == MenuItem.MenuItemType.MI_INPUT) {
                currentMenuItem++;
                currentMenuItem %= menuItems.size();
            }
            showMenu();
            break;
        // Input Keys (or undefined)
        default:
            // Any other key only has an effect on an input item, which receives it and is redrawn.
            // Otherwise the key is logged and nothing changes.
            if (curItem.getMenuItemType() == MenuItem.MenuItemType.MI_INPUT) {
                MenuItemInput inputItem = (MenuItemInput) curItem;
                inputItem.keyPressed(keyCode);
                showMenu();
            } else {
                logger.warn("Unknown key: " + keyCode);
            }
            break;
        }
    }

    /**
     * Static synchronized on the Menu class, so this and the other two unmarshal helpers use the
     * shared parser one call at a time. Returns null when the XML parses to some other type.
     */
    private static synchronized CAPPhoneMenu getCAPPhoneMenu(String xml) {
        CAPPhoneMenu xmlMenu = null;
    	logger.debug("getCAPPhoneMenu(): unmarshalling xml");
    	Object o = XciController.getXciXmlParser().unmarshall(xml);
    	if (o instanceof CAPPhoneMenu) {
    		xmlMenu = (CAPPhoneMenu) o;
    	} else {
    		return null;
    	}

        return xmlMenu;
    }
    
    /**
     * Entry order is: menu items in XML order, then command items, then a generated Back, then a
     * generated Exit. Each XML item must have a URL, since equals is called on it.
     */
    public static Menu loadPhoneMenu(Device device, String xml) {
    	logger.debug("loadPhoneMenu()");
        CAPPhoneMenu xmlMenu = getCAPPhoneMenu(xml);
    	List<MenuItemInfo> menuItems = xmlMenu.getMenuItem();
    	List<MenuItemInfo> commandItems = xmlMenu.getCommandItem();
        // The extra 2 leaves room for the generated Back and Exit entries.
        Menu menu = new Menu(device, menuItems.size() + commandItems.size() + 2);
        if (logger.isDebugEnabled()) logger.debug("loadPhoneMenu(): menuItems: " + menuItems + ", commandItems: " + commandItems);
        // The short title is used only when the device asks for short texts and the XML supplies
        // one; otherwise the full title is padded by the device.
        if (device.useShort() == true && xmlMenu.getShortTitle() != null) { // if short title is set, use it
        	menu.setTitle(device.fillUpWithSpaces(xmlMenu.getShortTitle()));
        } else {
        	menu.setTitle(device.fillUpWithSpaces(xmlMenu.getTitle()));
        }
        // Prompt fallback chain: short prompt (if short texts are used), then prompt, then the
        // already padded title, then a padded "<NOPROMPT>".
        if (device.useShort() && xmlMenu.getShortPrompt() != null) {
        	menu.setPrompt(device.fillUpWithSpaces(xmlMenu.getShortPrompt()));
        } else {
        	if (xmlMenu.getPrompt() != null) {
        		menu.setPrompt(device.fillUpWithSpaces(xmlMenu.getPrompt()));
        	} else {
        		if (menu.getTitle() != null) {
            		menu.setPrompt(menu.getTitle());
        		} else {
        			menu.setPrompt(device.fillUpWithSpaces("<NOPROMPT>"));
        		}
        	}
        }
        // A missing audio attribute counts as silent; any other value gives a beep.
        if (xmlMenu.getAudio() == null || xmlMenu.getAudio() == AudioIndicator.SILENT) {
        	menu.setAudibleIndication("silentIndication");
        } else {
        	menu.setAudibleIndication("beepIndication");
        }

        boolean backExists = false;
        boolean exitExists = false;
        logger.debug("loadPhoneMenu(): going through menuItems");
        // URLs exactly equal to "back" or "exit" become Back or Exit entries wherever they appear
        // in the list, and all other menu items become MenuItemMenu entries.
        for (MenuItemInfo item : menuItems) {
        	if (item.getUrl().equals("back")) {
        		menu.addMenuItem(new MenuItemBack(device, item));
        		backExists = true;
        		continue;
        	}
        	if (item.getUrl().equals("exit")) {
        		menu.addMenuItem(new MenuItemExit(device, item));
        		exitExists = true;
        		continue;
        	}
        	menu.addMenuItem(new MenuItemMenu(device, item));
        }
    	// now do the same thing for the commands
        logger.debug("loadPhoneMenu(): going through commandItems");
		// The same split is done for commands, except that ordinary commands become
		// MenuItemCommand.
		for (MenuItemInfo item : commandItems) {
        	if (item.getUrl().equals("back")) {
        		menu.addMenuItem(new MenuItemBack(device, item));
        		backExists = true;
        		continue;
        	}
        	if (item.getUrl().equals("exit")) {
        		menu.addMenuItem(new MenuItemExit(device, item));
        		exitExists = true;
        		continue;
        	}
           	menu.addMenuItem(new MenuItemCommand(device, item));
        }
        
        // A Back entry is added only when the XML had none and the device has URL history to go
        // back to.
        if (backExists == false && device.urlHistoryIsEmpty() == false) {
        	logger.debug("loadPhoneMenu(): back does not exists or urlHistory is empty");
        	MenuItemInfo item = new MenuItemInfo();
        	item.setName("Back");
        	item.setShortName("Back");
        	item.setUrl("back");
        	menu.addMenuItem(new MenuItemBack(device, item));
        }
    	// Exit is added whenever the XML lacks one, which guarantees at least one entry and a way
    	// out of every menu.
    	if (exitExists == false) {
        	logger.debug("loadPhoneMenu(): exit does not exists");
    		MenuItemInfo item = new MenuItemInfo();
        	item.setName("Exit");
        	item.setShortName("Exit");
        	item.setUrl("exit");
        	menu.addMenuItem(new MenuItemExit(device, item));
    	}
        return menu;
    }

    private static synchronized CAPPhoneText getCAPPhoneText(String xml) {
        CAPPhoneText xmlMenu = null;
    	Object o = XciController.getXciXmlParser().unmarshall(xml);
    	if (o instanceof CAPPhoneText) {
    		xmlMenu = (CAPPhoneText) o;
    	} else {
    		return null;
    	}
        return xmlMenu;
    }
    
    /**
     * Same title, prompt and audio rules as loadPhoneMenu, but the first entry is a MenuItemText
     * holding the body text, followed by commands, Back and Exit.
     */
    public static Menu loadPhoneText(Device device, String xml) {
    	logger.debug("loadPhoneText(), xml received: " + xml);
        CAPPhoneText xmlMenu = getCAPPhoneText(xml);
        List<MenuItemInfo> commandItems = xmlMenu.getCommandItem();
        // Plus 3 covers the text item and the possibly generated Back and Exit.
        Menu menu = new Menu(device, commandItems.size() + 3);
        if (device.useShort() == true && xmlMenu.getShortTitle() != null) { // if short title is set, use it
        	logger.debug("loadPhoneText(): short title " + xmlMenu.getShortTitle());
        	menu.setTitle(device.fillUpWithSpaces(xmlMenu.getShortTitle()));
        } else {
        	menu.setTitle(device.fillUpWithSpaces(xmlMenu.getTitle()));
        }
        logger.debug("loadPhoneText(): getting short prompt");
        if (device.useShort() && xmlMenu.getShortPrompt() != null) {
        	logger.debug("loadPhoneText(): short prompt: " + xmlMenu.getShortPrompt());
        	menu.setPrompt(device.fillUpWithSpaces(xmlMenu.getShortPrompt()));
        } else {
        	if (xmlMenu.getPrompt() != null) {
	        	logger.debug("loadPhoneText(): prompt: " + xmlMenu.getPrompt());
	        	menu.setPrompt(device.fillUpWithSpaces(xmlMenu.getPrompt()));
        	} else {
        		if (menu.getTitle() != null) {
    	        	logger.debug("loadPhoneText(): title: " + menu.getTitle());
    	        	menu.setPrompt(menu.getTitle());
            	} else {
    	        	logger.debug("loadPhoneText(): no prompt");
    	        	menu.setPrompt(device.fillUpWithSpaces("<NOPROMPT>"));
            	}
        	}
        }
        if (xmlMenu.getAudio() == null || xmlMenu.getAudio() == AudioIndicator.SILENT) {
        	logger.debug("loadPhoneText(): silent");
        	menu.setAudibleIndication("silentIndication");
        } else {
        	logger.debug("loadPhoneText(): beep");
        	menu.setAudibleIndication("beepIndication");
        }
        boolean backExists = false;
        boolean exitExists = false;
        // Flags and the timer are copied from the XML as they are; this loader is the only one
        // here that sets a timer.
        menu.setFlags(xmlMenu.getFlags());
        menu.setTimerInfo(xmlMenu.getTimer());
        // The text item is titled with the already padded menu title and uses the short text only
        // when the device wants short texts and it is present.
        if (device.useShort() && xmlMenu.getShortText() != null) {
        	logger.debug("loadPhoneText(): short text ");
        	menu.addMenuItem(new MenuItemText(device, menu.getTitle(), xmlMenu.getShortText()));
        } else {
        	logger.debug("loadPhoneText():  ");
            menu.addMenuItem(new MenuItemText(device, menu.getTitle(), xmlMenu.getText()));
        }
       logger.debug("loadPhoneText(): commandItems ");
        for (MenuItemInfo item : commandItems) {
        	if (logger.isDebugEnabled()) logger.debug("loadPhoneText(): item: " + item);
        	if (item.getUrl().equals("back")) {
        		logger.debug("loadPhoneText(): adding  back");
        		menu.addMenuItem(new MenuItemBack(device, item));
        		backExists = true;
        		continue;
        	}
        	if (item.getUrl().equals("exit")) {
        		logger.debug("loadPhoneText(): adding exit ");
        		menu.addMenuItem(new MenuItemExit(device, item));
        		exitExists = true;
        		continue;
        	}
        	logger.debug("loadPhoneText(): adding item ");
        	menu.addMenuItem(new MenuItemCommand(device, item));
        }
        if (backExists == false && device.urlHistoryIsEmpty() == false) {
        	logger.debug("loadPhoneText(): no back and no url history");
        	MenuItemInfo item = new MenuItemInfo();
        	item.setName("Back");
        	item.setShortName("Back");
        	item.setUrl("back");
        	menu.addMenuItem(new MenuItemBack(device, item));
        }
    	if (exitExists == false) {
        	logger.debug("loadPhoneText(): exit does not exist");
    		MenuItemInfo item = new MenuItemInfo();
        	item.setName("Exit");
        	item.setShortName("Exit");
        	item.setUrl("exit");
        	menu.addMenuItem(new MenuItemExit(device, item));
    	}
        return menu;
    }

    private static synchronized CAPPhoneInput getCAPPhoneInput(String xml) {
   		logger.debug("getCAPPhoneInput(): unmarshalling xml");
       	Object o = XciController.getXciXmlParser().unmarshall(xml);
        	if (o instanceof CAPPhoneInput) {
        		logger.debug("getCAPPhoneInput(): unmarshalling xml done");
        		return (CAPPhoneInput) o;
        	} else {
        		logger.error("getCAPPhoneInput(): can't parse CAPPhoneInput xml: " + xml);
        		return null;
        	}
        }
    
    /**
     * Like loadPhoneText, but the first entry is a MenuItemInput built from the XML input item and
     * the form URL. Flags are copied, but no timer is set.
     */
    public static Menu loadPhoneInput(Device device, String xml) {
    	logger.debug("loadPhoneInput(), received xml: " + xml);
        CAPPhoneInput xmlMenu = getCAPPhoneInput(xml);
        List<MenuItemInfo> commandItems = xmlMenu.getCommandItem();
        if (logger.isDebugEnabled()) logger.debug("loadPhoneInput(): commanditems: " + commandItems);
        Menu menu = new Menu(device, commandItems.size() + 3);
        if (device.useShort() == true && xmlMenu.getShortTitle() != null) { // if short title is set, use it
        	logger.debug("loadPhoneInput(): short title");
        	menu.setTitle(device.fillUpWithSpaces(xmlMenu.getShortTitle()));
        } else {
           	logger.debug("loadPhoneInput(): ");
        	menu.setTitle(device.fillUpWithSpaces(xmlMenu.getTitle()));
        }
  		if (device.useShort() && xmlMenu.getShortPrompt() != null) {
  	        	logger.debug("loadPhoneInput(): shortprompt set");
  	        	menu.setPrompt(device.fillUpWithSpaces(xmlMenu.getShortPrompt()));
  	        } else {
  	        	if (xmlMenu.getPrompt() != null) {
  	  	        	logger.debug("loadPhoneInput(): prompt");
  	  	        	menu.setPrompt(device.fillUpWithSpaces(xmlMenu.getPrompt()));
  	        	} else {
  	        		if (menu.getTitle() != null) {
  	    	        	logger.debug("loadPhoneInput(): title");
  	    	        	menu.setPrompt(menu.getTitle());
  	            	} else {
  	    	        	logger.debug("loadPhoneInput(): noprompt");
  	    	        	menu.setPrompt(device.fillUpWithSpaces("<NOPROMPT>"));
  	            	}
  	        	}
  	        }
  	        if (xmlMenu.getAudio() == null || xmlMenu.getAudio() == AudioIndicator.SILENT) {
  	        	logger.debug("loadPhoneInput(): silent");
  	        	menu.setAudibleIndication("silentIndication");
  	        } else {
  	        	logger.debug("loadPhoneInput(): beep");
  	        	menu.setAudibleIndication("beepIndication");
  	        }
  	        boolean backExists = false;
  	        boolean exitExists = false;
  	        menu.setFlags(xmlMenu.getFlags());
  	        // The input item sits at index 0, which start selects and which left/right navigation
  	        // steps over.
  	        menu.addMenuItem(new MenuItemInput(device, xmlMenu.getInputItem(),xmlMenu.getUrl()));
    	logger.debug("loadPhoneInput(): going through commandItems");
		for (MenuItemInfo item : commandItems) {
        	if (item.getUrl().equals("back")) {
        		menu.addMenuItem(new MenuItemBack(device, item));
        		backExists = true;
        		continue;
        	}
        	if (item.getUrl().equals("exit")) {
        		menu.addMenuItem(new MenuItemExit(device, item));
        		exitExists = true;
        		continue;
        	}
        	menu.addMenuItem(new MenuItemCommand(device, item));
        }
		if (menu.getFlags() == FlagsType.NOSUBMIT) {
		}
	        
        if (backExists == false && device.urlHistoryIsEmpty() == false) {
        	logger.debug("loadPhoneInput(): no back and no url history");
        	MenuItemInfo item = new MenuItemInfo();
        	item.setName("Back");
        	item.setShortName("Back");
        	item.setUrl("back");
        	menu.addMenuItem(new MenuItemBack(device, item));
        }
    	if (exitExists == false) {
        	logger.debug("loadPhoneInput(): ");
    		MenuItemInfo item = new MenuItemInfo();
        	item.setName("Exit");
        	item.setShortName("Exit");
        	item.setUrl("exit");
        	menu.addMenuItem(new MenuItemExit(device, item));
    	}
        return menu;
    }
    
    /**
     * The checks run in a fixed order on raw substrings, so XML containing both "CAPPhoneMenu" and
     * "CAPPhoneText" is loaded as a menu. Returns null if none of the three names appears.
     */
    public static Menu loadMenu(Device device, String xml) {
    	logger.debug("loadMenu()");
    	if (xml.contains("CAPPhoneMenu")) {
    		return loadPhoneMenu(device, xml);
    	}
    	if (xml.contains("CAPPhoneText")) {
    		return loadPhoneText(device, xml);
    	}
    	if (xml.contains("CAPPhoneInput")) {
    		return loadPhoneInput(device, xml);
    	}
    	logger.error("Unrecognized menu: " + xml);
     	return null;
    }
    
    /**
     * Returns the internal list itself, so changes made by callers change navigation and display.
     */
    public ArrayList<MenuItem> getMenuItems() {
    	return menuItems;
    }
        
    /**
     * Appends spaces until the length reaches max, so ("Hi", 24) gives "Hi" plus 22 spaces.
     * Strings already at max or longer come back unchanged.
     */
    private String fillUp(String string, int max) {
        while (string.length() < max)
        	string += " ";
        return string;
    }
 
}
