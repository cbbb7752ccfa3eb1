/*
 * Runs on the main thread after a download. It closes the progress dialog, keeps the APK in
 * activity.pendingApkFile and installs it with ScanHelpers.installApk. On Android 8 and later, if
 * the app may not install packages yet, it shows a permission dialog instead and returns, with the
 * file left in pendingApkFile.
 */
package app.scan;

import android.os.Build;

import com.dorrovan.scanner.MainActivity;

import java.io.File;

public final class InstallUpdateTask implements Runnable {
    public final MainActivity activity;
    public final ui.ProgressDialogHandle progressDialog;
    public final File apkFile;
    public final UpdateInfo update;

    public InstallUpdateTask(MainActivity activity, ui.ProgressDialogHandle progressDialog, File apkFile, UpdateInfo update) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.apkFile = apkFile;
        this.update = update;
    }
    @Override
    public final void run() {
        //  Close the download progress
        try {
            // A failure while dismissing is ignored, so the install step still runs.
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        // Got the apk file
        activity.pendingApkFile = apkFile;
        // A null file skips both the permission check and the install.
        if (activity.pendingApkFile != null) {
            // Android 8+ needs permission to install apps from outside the store
            if (Build.VERSION.SDK_INT >= 26) {
                boolean needsPermission = !activity
                        .getPackageManager()
                        .canRequestPackageInstalls();
                if (needsPermission) {
                    final dialogs.AlertBuilder builder = new dialogs.AlertBuilder(activity);
                    final ui.AlertParams params = builder.params;
                    params.title = "One-time permission";
                    params.message =
                            "To install updates, Android needs you " +
                                    "to allow PageSnap to \"install unknown apps\".\n\nOn " +
                                    "the next screen, turn on \"Allow from this source\", then " +
                                    "come back \u2014 the update will install.";
                    params.cancelable = !update.isRequired();
                    // "Open settings" goes through DialogClickListener 2. The other button is
                    // UpdateDialogClickListener action 2, which finishes the activity only for a
                    // required update; that is why its label is "Close" or "Later".
                    builder.setPositiveButton("Open settings", new DialogClickListener(2, activity));
                    builder.setNegativeButton(
                            update.isRequired() ? "Close" : "Later",
                            new UpdateDialogClickListener(activity, update, 2)
                    );
                    builder.show();
                    // Nothing is installed now; pendingApkFile keeps the APK on the activity.
                    return;
                }
            }
            ScanHelpers.installApk(
                    activity,
                    activity.pendingApkFile
            );
        }
    }
}
