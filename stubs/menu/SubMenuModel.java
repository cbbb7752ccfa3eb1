/* Stand-in for AppCompat's SubMenuBuilder: a menu opened from an item of its parent. */
package menu;

public class SubMenuModel extends MenuModel {
    public final MenuModel parentMenu;
    public final MenuItemModel item;

    public SubMenuModel(MenuModel parentMenu, MenuItemModel item) {
        this.parentMenu = parentMenu;
        this.item = item;
    }

    @Override
    public MenuModel getRoot() {
        return parentMenu.getRoot();
    }
}
