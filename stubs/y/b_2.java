/* Stand-in for AndroidX's ContextCompat system service look-ups. */
package y;

import android.content.Context;

/**
 * Omits ContextCompat's pre-API-23 legacy name-table fallback.
 */
public final class b_2 {
    private b_2() {
    }

    public static <T> T b(Context context, Class<T> type) {
        return context.getSystemService(type);
    }

    public static String c(Context context, Class<?> type) {
        return context.getSystemServiceName(type);
    }
}
