/* Once the rename dialog shows: focuses the name field and brings up the keyboard. */
package app.scan;

import android.content.DialogInterface;
import android.widget.EditText;

import ui.ProgressDialogHandle;

public final class RenameShowListener implements DialogInterface.OnShowListener {
    public final EditText field;
    public final ProgressDialogHandle dialog;

    public RenameShowListener(EditText field, ProgressDialogHandle dialog) {
        this.field = field;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface shown) {
        field.requestFocus();
        field.post(new UiTask(field));
    }
}
