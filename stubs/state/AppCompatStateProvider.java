/* Stand-in for AppCompat's saved-state provider; the platform activity keeps its own state. */
package state;

import android.app.Activity;

public final class AppCompatStateProvider {
    public final Activity activity;

    public AppCompatStateProvider(Activity activity) {
        this.activity = activity;
    }
}
