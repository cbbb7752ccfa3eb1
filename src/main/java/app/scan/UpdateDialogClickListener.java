/*
 * Handles a button in an update dialog, where action chooses the effect. Actions 0 and 3 start the
 * download through showDownloadProgress, and action 1 saves the offered versionCode as upd_skip.
 * Any other value finishes the activity, but only when the update is required.
 */
package app.scan;

import android.content.DialogInterface;

import com.dorrovan.scanner.MainActivity;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final UpdateInfo update;

    public UpdateDialogClickListener(MainActivity activity, UpdateInfo update, int action) {
        this.action = action;
        this.activity = activity;
        this.update = update;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
            case 3:
                activity.showDownloadProgress(update);
                break;
            case 1: {
                activity.getSettings().edit().putInt(
                        "upd_skip",
                        update.versionCode).apply();
                break;
            }
            default: {
                // For an optional update this button only lets the dialog close; InstallUpdateTask
                // uses it as the "Later" button.
                if (update.isRequired()) {
                    activity.finish();
                }
                break;
            }
        }
    }
}
