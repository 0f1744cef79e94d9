/*
 * Entry for ordinary command items, typed MI_COMMAND through its parent.
 */
package cgn.xci.core.Device;

import cgn.msg.xml.xci.MenuItemInfo;

public class MenuItemCommand extends MenuItemMenu {

    public MenuItemCommand(Device device, MenuItemInfo mII) {
        super(device, MenuItem.MenuItemType.MI_COMMAND, mII);
    }

}
