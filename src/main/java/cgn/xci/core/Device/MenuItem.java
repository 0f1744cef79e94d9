/*
 * Base entry type. Menu uses the fixed type to choose display and key handling.
 */
package cgn.xci.core.Device;

public abstract class MenuItem {
    public enum MenuItemType {
        MI_MENU, MI_COMMAND, MI_INPUT, MI_TEXT, MI_BACK, MI_EXIT
    };

    private final MenuItemType menuItemType;
    
    protected MenuItem(MenuItemType menuItemType) {
        this.menuItemType = menuItemType;
    }

    public MenuItemType getMenuItemType() {
        return menuItemType;
    }
    
    public abstract String getText();

    public abstract String getUrl();
}
