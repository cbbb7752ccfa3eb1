/*
 * Main-thread end of a failed or cancelled update download: closes the progress dialog; after a
 * Cancel nothing more, else a dialog with the error, "Try again" and "Close" (which finishes the
 * app only for a required update).
 */
package app.scan;

import com.dorrovan.scanner.MainActivity;

import dialogs.AlertBuilder;
import ui.AlertParams;
import ui.ProgressDialogHandle;

public final class DownloadErrorTask implements Runnable {
    public final MainActivity activity;
    public final ProgressDialogHandle dialog;
    public final boolean[] cancelFlag;
    public final UpdateInfo update;
    public final Exception error;

    public DownloadErrorTask(MainActivity activity, ProgressDialogHandle dialog, boolean[] cancelFlag,
                             UpdateInfo update, Exception error) {
        this.activity = activity;
        this.dialog = dialog;
        this.cancelFlag = cancelFlag;
        this.update = update;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        if (cancelFlag[0] || activity.isFinishing()) return;
        AlertBuilder builder = new AlertBuilder(activity);
        AlertParams params = builder.params;
        params.title = "Download failed";
        params.message = error.getMessage() + " Check the internet and try again.";
        params.cancelable = !update.isRequired();
        builder.setPositiveButton("Try again", new UpdateDialogClickListener(activity, update, 3));
        builder.setNegativeButton("Close", new UpdateDialogClickListener(activity, update, 2));
        builder.show();
    }
}
