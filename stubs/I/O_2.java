/* Stand-in for AndroidX's ViewCompat.getWindowInsetsController. */
package I;

import android.app.Activity;
import android.view.View;

public final class O_2 {
    private O_2() {
    }

    public static F0_2 c(View view) {
        // Unlike AndroidX, a wrapped Activity context gives null.
        return view.getContext() instanceof Activity
                ? new F0_2(((Activity) view.getContext()).getWindow(), view) : null;
    }
}
