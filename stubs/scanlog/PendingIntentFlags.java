/* Stand-in for AndroidX's PendingIntentCompat helpers. */
package scanlog;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;

public final class PendingIntentFlags {
    public static final ClipData EMPTY_CLIP =
            new ClipData(new ClipDescription("", new String[] {"*/*"}), new ClipData.Item(Uri.EMPTY));

    private PendingIntentFlags() {
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
