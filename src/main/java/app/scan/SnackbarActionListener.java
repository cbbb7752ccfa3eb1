/*
 * Snackbar action clicks. Kind 0 (activity, scan) opens the rename dialog for the scan; kind 1
 * (snackbar, action) runs the action and dismisses the snackbar.
 */
package app.scan;

import android.view.View;

import com.dorrovan.scanner.MainActivity;

import messages.MessageBar;

public final class SnackbarActionListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object target;

    public SnackbarActionListener(Object owner, int kind, Object target) {
        this.owner = owner;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            ((MainActivity) owner).showRenameDialog((ScanEntry) target);
        } else {
            ((View.OnClickListener) target).onClick(view);
            ((MessageBar) owner).dismiss();
        }
    }
}
