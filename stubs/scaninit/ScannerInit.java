/* Stand-in for ML Kit's component loader set-up. */
package scaninit;

import android.content.Context;

public final class ScannerInit {
    public static Object config;

    private ScannerInit() {
    }

    public static void initialize(Context context, Object loaderConfig) {
        config = loaderConfig;
    }
}
