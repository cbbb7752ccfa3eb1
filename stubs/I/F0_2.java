/* Stand-in for AndroidX's WindowInsetsControllerCompat: a.d() shows the keyboard. */
package I;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class F0_2 {
    public final Impl a;

    /**
     * The window is ignored here; AndroidX's controller uses it.
     */
    public F0_2(Window window, View view) {
        a = new Impl(view);
    }

    public static final class Impl {
        public final View view;

        Impl(View view) {
            this.view = view;
        }

        public void d() {
            view.requestFocus();
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, 0);
        }
    }
}
