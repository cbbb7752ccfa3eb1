/* Stand-in for AppCompat's CascadingMenuPopup.CascadingMenuInfo: one menu on screen. */
package menu;

public final class ShownMenu {
    public final MenuModel menu;

    public ShownMenu(MenuModel menu) {
        this.menu = menu;
    }
}
