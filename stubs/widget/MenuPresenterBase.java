/* Stand-in for AppCompat's BaseMenuPresenter: its menu and its callback. */
package widget;

import menu.MenuModel;
import menu.PresenterCallback;

public class MenuPresenterBase {
    public MenuModel menu;
    public PresenterCallback callback;
}
