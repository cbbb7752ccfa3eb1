/* Stand-in for AppCompat's MenuItemHoverListener. */
package widget;

import menu.MenuItemModel;
import menu.MenuModel;

public interface ItemHoverListener {
    void onHoverEnter(MenuModel menu, MenuItemModel item);

    void onHoverExit(MenuModel menu, MenuItemModel item);
}
