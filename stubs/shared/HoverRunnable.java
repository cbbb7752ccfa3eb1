/* Stand-in for AppCompat's delayed hover action: closes the next shown menu. */
package shared;

import menu.MenuItemModel;
import menu.MenuModel;
import menu.ShownMenu;

public final class HoverRunnable implements Runnable {
    public final Object owner;
    public final ShownMenu nextMenu;
    public final MenuItemModel item;
    public final MenuModel menu;

    public HoverRunnable(Object owner, ShownMenu nextMenu, MenuItemModel item, MenuModel menu) {
        this.owner = owner;
        this.nextMenu = nextMenu;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        // AppCompat's version then also opens the hovered item's submenu; this stub doesn't.
        if (nextMenu != null) nextMenu.menu.close(false);
    }
}
