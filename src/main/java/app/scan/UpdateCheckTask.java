/*
 * Main-thread result of an update check. It clears the running flag and, for a user-started check,
 * closes its progress dialog. When no update was found, it deletes any downloaded package and its
 * partial file, and tells the user only if they asked. When an update exists, it shows the update
 * dialog unless the check was automatic, optional, and that version was skipped.
 */
package app.scan;

import android.content.SharedPreferences;

import com.dorrovan.scanner.MainActivity;

import java.io.File;

public final class UpdateCheckTask implements Runnable {
    public final MainActivity activity;
    public final boolean checkedByUser;
    public final UpdateInfo update;
    public final String errorMessage;
    public final SharedPreferences prefs;

    public UpdateCheckTask(MainActivity activity, boolean checkedByUser, UpdateInfo update,
            String errorMessage, SharedPreferences prefs) {
        this.activity = activity;
        this.checkedByUser = checkedByUser;
        this.update = update;
        this.errorMessage = errorMessage;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        // Cleared before the finishing check, so a later check can still start even if no dialog
        // is shown.
        activity.updateCheckRunning = false;
        if (checkedByUser) {
            activity.dismissActiveDialog();
        }
        if (activity.isFinishing()) {
            return;
        }
        if (update == null) {
            // The partial download is named by adding ".part" to the package path.
            File old = ScanHelpers.updateApkFile(activity);
            old.delete();
            new File(old.getPath() + ".part").delete();
            if (checkedByUser) {
                String error = errorMessage;
                // A null error with no update means the check succeeded and found nothing newer.
                String title = error != null ? "Couldn't check" : "You're up to date";
                String message = error != null
                        ? error + " Check the internet and try again."
                        : "AC Scanner 1.3.0 is the latest version.";
                activity.showMessageDialog(title, message);
            }
        } else if (checkedByUser || update.isRequired()
                || prefs.getInt("upd_skip", 0) != update.versionCode) {
            activity.showUpdateDialog(update);
        }
    }
}
