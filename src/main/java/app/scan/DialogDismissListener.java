/*
 * Clears activity.updateReady each time the dialog it is attached to goes away, whether by a
 * button, the back key or code.
 */
package app.scan;

import android.content.DialogInterface;

import com.dorrovan.scanner.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener  {
    public final MainActivity activity;
    public DialogDismissListener (final MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.updateReady = false;
    }
}
