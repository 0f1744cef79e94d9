/*
 * Represents a menu entry that leads to a URL: its display name, padded by the device, and its URL
 * both come from a MenuItemInfo, and the shown text is just that name. The protected constructor
 * lets subclasses pass their own item type while sharing the same setup.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.xci.MenuItemInfo;

import org.apache.log4j.Logger;

public class MenuItemMenu extends MenuItem {
	private static Logger	logger = Logger.getLogger(MenuItemMenu.class);

	private String name;
	private String url;

	public MenuItemMenu( Device device, MenuItemInfo mII) {
		super(MenuItemType.MI_MENU);
		if ( logger.isDebugEnabled() )
			logger.debug("MenuItemMenu(): called, device: " + device.toString() + ", menuItemInfo mII: " + mII);

		setFromMenuItemInfo(device, mII);
	}
	
	protected MenuItemMenu( Device device, MenuItemType MIType, MenuItemInfo mII) {
		super(MIType);
		if ( logger.isDebugEnabled() )
			logger.debug("MenuItemMenu() overloaded version called, device: " + device.toString() + ", MenuItem.MenuItemType: " + MIType + ", menuItemInfo mII: " + mII);
		
		setFromMenuItemInfo(device, mII);
	}
	
	/**
	 * The short name is used only when the device prefers short names and one is given; otherwise
	 * the full name is used, so a missing short name falls back cleanly.
	 */
	protected void setFromMenuItemInfo(Device device, MenuItemInfo miI) {
		if ( logger.isDebugEnabled() )
			logger.debug("setFromMenuItemInfo(), device: " + device.toString() + ", MenuItemInfo");
		
		if  ( device.useShort() && miI.getShortName() != null )
			this.setName(device.fillUpWithSpaces(miI.getShortName()));
		else
			this.setName(device.fillUpWithSpaces(miI.getName()));
		this.setUrl(miI.getUrl());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getText() {
		return getName();
	}

}
