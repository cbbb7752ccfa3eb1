/* Stand-in for AndroidX's CoordinatorLayout: n holds the last insets, o whether they reach the top. */
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

import view.Insets;

public class CoordinatorLayout extends FrameLayout {
    public Insets n;
    public boolean o;

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
