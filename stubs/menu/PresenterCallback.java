/* Stand-in for AppCompat's MenuPresenter.Callback. */
package menu;

public interface PresenterCallback {
    void onMenuClosed(MenuModel menu, boolean allMenus);

    boolean onSubMenuOpened(MenuModel menu);
}
