/* Stand-in for AppCompat's ActionMenuView: v is the menu callback, A the item click callback. */
package androidx.appcompat.widget;

import menu.MenuCallback;
import widget.ItemClickCallback;

public class ActionMenuView {
    public MenuCallback v;
    public ItemClickCallback A;
}
