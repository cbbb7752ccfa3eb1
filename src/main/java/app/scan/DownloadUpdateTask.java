/*
 * Downloads an update APK on a background thread and reports progress through a DownloadProgress
 * that updates the given bar and text. On success, InstallUpdateTask is posted to the main handler
 * with the file. Any Exception posts DownloadErrorTask instead. Both tasks receive the same
 * progressDialog.
 */
package app.scan;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovan.scanner.MainActivity;

import java.io.File;

public final class DownloadUpdateTask implements Runnable {
    public final MainActivity activity;
    public final UpdateInfo update;
    public final ProgressBar progressBar;
    public final TextView progressText;
    /**
     * A single shared array: the same object goes to DownloadProgress and to DownloadErrorTask, so
     * a value set in it is seen by both.
     */
    public final boolean[] cancelFlag;
    public final ui.ProgressDialogHandle progressDialog;

    public DownloadUpdateTask(MainActivity activity, UpdateInfo update, ProgressBar progressBar, TextView progressText, boolean[] cancelFlag, ui.ProgressDialogHandle progressDialog) {
        this.activity = activity;
        this.update = update;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.cancelFlag = cancelFlag;
        this.progressDialog = progressDialog;
    }
    @Override
    public final void run() {
        final MainActivity mainActivity = activity;
        final Handler handler = mainActivity.mainHandler;
        try {
            //  Download the update APK
            final File apkFile = ScanHelpers.downloadUpdate(
                    mainActivity,
                    update,
                    new DownloadProgress(mainActivity, progressBar, progressText, cancelFlag)
            );
            // Install it on the main thread
            handler.post(new InstallUpdateTask(mainActivity, progressDialog, apkFile, update));
        } catch (Exception error) {
            handler.post(new DownloadErrorTask(mainActivity, progressDialog, cancelFlag, update, error));
        }
    }
}
