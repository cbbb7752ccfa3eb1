/* Stand-in for AndroidX's ViewCompat: its per-view table. */
package view;

import java.util.WeakHashMap;

public final class ViewSupport {
    public static final WeakHashMap<Object, Object> viewMap = new WeakHashMap<>();

    private ViewSupport() {
    }
}
