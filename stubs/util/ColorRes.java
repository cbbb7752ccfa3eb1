/* Stand-in for AndroidX's ContextCompat: colours and permission checks through the platform. */
package util;

import android.content.Context;

public final class ColorRes {
    private ColorRes() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
