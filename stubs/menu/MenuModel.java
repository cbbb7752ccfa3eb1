/* Stand-in for AppCompat's MenuBuilder: a menu that can close, with its root menu. */
package menu;

public class MenuModel {
    public boolean closed;

    public MenuModel getRoot() {
        return this;
    }

    public void close(boolean allMenus) {
        closed = true;
    }
}
