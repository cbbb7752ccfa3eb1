/*
 * Handles a dialog button click by the action code it was built with. Codes 0 to 6 treat target as
 * MainActivity and change its scan state, start a scan, build an ID-card PDF or open install
 * settings. Any other code treats target as a boolean[] and sets its first element, acting as a
 * flag the creator can read afterwards.
 */
package app.scan;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;

import com.dorrovan.scanner.MainActivity;

import java.io.File;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        switch (action) {
            case 0: {
                // Codes 0 and 5 both drop the stored front image.
                MainActivity activity = (MainActivity) target;
                activity.frontImagePath = null;
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                // Clears any previous front image and starts a new front-side scan.
                activity.scanMode = "front";
                activity.frontImagePath = null;
                activity.launchDocumentScanner(1);
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                // The flag is set before leaving the app, so the activity can pick up the pending
                // install when it returns.
                activity.installPending = true;
                // Below API 26 only the flag is set and no settings screen opens.
                if (Build.VERSION.SDK_INT >= 26) {
                    android.content.Intent intent = new android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            android.net.Uri.parse("package:" + activity.getPackageName()));
                    try {
                        activity.startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        // Falls back to the general security screen when the per-app
                        // unknown-sources page cannot be opened.
                        activity.startActivity(new android.content.Intent(
                                android.provider.Settings.ACTION_SECURITY_SETTINGS));
                    }
                }
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                // Codes 3 and 6 scan the back side and keep the stored front image for pairing.
                activity.scanMode = "back";
                activity.launchDocumentScanner(1);
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) target;
                // Builds the PDF from the front image alone, passing null for the back;
                // frontImagePath must be set, or the File constructor throws.
                activity.buildIdCardPdf(Uri.fromFile(new File(activity.frontImagePath)), null);
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) target;
                activity.frontImagePath = null;
                break;
            }
            case 6: {
                MainActivity activity = (MainActivity) target;
                activity.scanMode = "back";
                activity.launchDocumentScanner(1);
                break;
            }
            default: {
                ((boolean[]) target)[0] = true;
                break;
            }
        }
    }
}
