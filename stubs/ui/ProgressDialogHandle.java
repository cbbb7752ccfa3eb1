/* Stand-in for AppCompat's AlertDialog: the platform AlertDialog that the builder makes. */
package ui;

import android.app.AlertDialog;
import android.content.Context;

public final class ProgressDialogHandle extends AlertDialog {
    public ProgressDialogHandle(Context context) {
        super(context);
    }
}
