/* Stand-in for AppCompat's context-available hook; the platform theme needs no delegate here. */
package ui;

import android.app.Activity;
import android.content.Context;

public final class ContextReadyListener {
    public final Activity activity;

    public ContextReadyListener(Activity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
    }
}
