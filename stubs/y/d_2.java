/* Stand-in for AndroidX's legacy table of system service names by class. */
package y;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

public final class d_2 {
    public static final HashMap<Class<?>, String> a = new HashMap<>();

    static {
        a.put(InputMethodManager.class, Context.INPUT_METHOD_SERVICE);
    }

    private d_2() {
    }
}
