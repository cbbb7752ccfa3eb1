/* Stand-in for AppCompat's Toolbar item click callback: owner.menuHost holds the menu providers. */
package widget;

import java.util.concurrent.CopyOnWriteArrayList;

import androidx.fragment.app.A_2;

public final class ToolbarItemClickCallback implements ItemClickCallback {
    public final Owner owner = new Owner();

    public static final class Owner {
        public final MenuHost menuHost = new MenuHost();
    }

    public static final class MenuHost {
        public final CopyOnWriteArrayList<A_2> providers = new CopyOnWriteArrayList<>();
    }
}
