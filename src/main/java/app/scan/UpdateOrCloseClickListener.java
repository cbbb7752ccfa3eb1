/*
 * Click actions by kind: 1 is the settings' "Check for updates" (a forced check), 2 closes the
 * result sheet held by an ActionHolder.
 */
package app.scan;

import android.view.View;

import com.dorrovan.scanner.MainActivity;

import shared.ActionHolder;
import sheets.SheetDialog;

public final class UpdateOrCloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public UpdateOrCloseClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ((MainActivity) target).checkForUpdates(true);
        } else {
            ((SheetDialog) ((ActionHolder) target).sheet).dismiss();
        }
    }
}
