/*
 * Confirmed dialog actions on a scan. Kind 0 deletes the scan's PDF, metadata and thumbnail and
 * refreshes the list; kind 1 saves the ID card with its front side only.
 */
package app.scan;

import android.content.DialogInterface;
import android.net.Uri;

import com.dorrovan.scanner.MainActivity;

public final class ScanConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Object target;
    public final int kind;

    public ScanConfirmListener(MainActivity activity, Object target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            ScanEntry scan = (ScanEntry) target;
            scan.file.delete();
            scan.getJsonFile().delete();
            scan.getJpgFile().delete();
            activity.refreshDocumentList();
        } else {
            activity.buildIdCardPdf((Uri) target, null);
        }
    }
}
