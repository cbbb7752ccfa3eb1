/* Stand-in for AndroidX's IntentSenderRequest. */
package b;

import android.content.Intent;
import android.content.IntentSender;

/**
 * Not Parcelable, unlike AndroidX's IntentSenderRequest.
 */
public final class j_2 {
    public final IntentSender sender;
    public final Intent fillIn;
    public final int flagsMask;
    public final int flagsValues;

    public j_2(IntentSender sender, Intent fillIn, int flagsMask, int flagsValues) {
        this.sender = sender;
        this.fillIn = fillIn;
        this.flagsMask = flagsMask;
        this.flagsValues = flagsValues;
    }
}
