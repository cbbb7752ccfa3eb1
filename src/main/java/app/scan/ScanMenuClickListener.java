/*
 * Performs the action picked from a scan's popup menu, with the item id choosing it. Id 1 opens
 * the PDF, 2 shares it, 3 sends it to the linked computer, 4 renames it, 5 runs ItemTask kind 4 in
 * the background and 6 asks before deleting. Unknown ids return false, so the menu can pass the
 * click on.
 */
package app.scan;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.dorrovan.scanner.MainActivity;

import transfer.SendScanTask;

public final class ScanMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final ScanEntry scan;

    public ScanMenuClickListener(MainActivity activity, ScanEntry scan) {
        this.activity = activity;
        this.scan = scan;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final MainActivity mainActivity = activity;
        switch (item.getItemId()) {
            case 5:
                final ItemTask runnable = new ItemTask(mainActivity, scan, 4);
                mainActivity.backgroundExecutor.execute(runnable);
                return true;
            case 4:
                mainActivity.showRenameDialog(scan);
                return true;
            case 3: {
                // If no computer is linked, nothing is marked and requestLinkFirst takes over. If
                // one is linked, the scan is marked "sending" and the list is refreshed before
                // SendScanTask is queued on networkExecutor, so the new state shows at once.
                if (LinkClient.isLinked(mainActivity)) {
                    final String baseName = scan.getBaseName();
                    ScanHelpers.markSent(mainActivity, baseName, "sending");
                    mainActivity.refreshDocumentList();
                    final SendScanTask sendTask = new SendScanTask(mainActivity, 4, baseName);
                    mainActivity.networkExecutor.execute(sendTask);
                    return true;
                }
                mainActivity.requestLinkFirst();
                return true;
            }
            case 2:
                final Intent sendIntent = new Intent("android.intent.action.SEND").setType("application/pdf");
                // The authority must match a FileProvider declared as the package name plus
                // ".files", or getUriForFile throws.
                final Uri contentUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".files", scan.file);
                sendIntent.putExtra("android.intent.extra.STREAM", contentUri);
                sendIntent.putExtra("android.intent.extra.SUBJECT", scan.getBaseName());
                //  Lets the receiving app read the shared file
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser wraps the intent so the user picks the target app each time. The
                // base name is used as the subject and in the chooser title.
                mainActivity.startActivity(Intent.createChooser(sendIntent, "Share " + scan.getBaseName()));
                return true;
            case 1:
                mainActivity.openPdf(scan);
                return true;
            case 6: {
                final dialogs.AlertBuilder builder = new dialogs.AlertBuilder(mainActivity);
                final ui.AlertParams params = builder.params;
                params.title = "Delete this scan?";
                params.message = scan.getBaseName() + "\n\nIt is removed from the app. A copy " +
                        "already saved in Downloads stays there.";
                // Delete goes to ScanConfirmListener kind 0. Cancel has no listener and just
                // closes the dialog.
                builder.setPositiveButton("Delete", new ScanConfirmListener(mainActivity, scan, 0));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return true;
            }
            default:
                return false;
        }
    }
}
