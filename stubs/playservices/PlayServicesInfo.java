/* Stand-in for Play services' version look-up: the installed package's version code, 0 when absent. */
package playservices;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PlayServicesInfo {
    private PlayServicesInfo() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
