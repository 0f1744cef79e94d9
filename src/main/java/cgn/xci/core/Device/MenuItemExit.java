/*
 * Entry that loaders create for an "exit" URL, typed MI_EXIT.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.xci.MenuItemInfo;

public class MenuItemExit extends MenuItemMenu {
    public MenuItemExit(Device device, MenuItemInfo mII) {
        super(device, MenuItem.MenuItemType.MI_EXIT, mII);
    }
}
