/*
 * Entry that loaders create for a "back" URL, typed MI_BACK.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.xci.MenuItemInfo;

public class MenuItemBack  extends MenuItemMenu {
    public MenuItemBack(Device device, MenuItemInfo mII) {
        super(device, MenuItem.MenuItemType.MI_BACK, mII);
    }
}
