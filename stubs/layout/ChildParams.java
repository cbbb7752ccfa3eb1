/* Stand-in for CoordinatorLayout.LayoutParams: a child's layout with its behavior. */
package layout;

import android.widget.FrameLayout;

public class ChildParams extends FrameLayout.LayoutParams {
    public Object behavior;

    public ChildParams(int width, int height) {
        super(width, height);
    }
}
