/* Stand-in for AppCompat's AlertDialog.Builder, building the platform AlertDialog. */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import ui.AlertParams;
import ui.ProgressDialogHandle;

public final class AlertBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    public ProgressDialogHandle create() {
        ProgressDialogHandle dialog = new ProgressDialogHandle(context);
        if (params.title != null) dialog.setTitle(params.title);
        if (params.message != null) dialog.setMessage(params.message);
        if (params.view != null) dialog.setView(params.view);
        if (params.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        }
        if (params.neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, params.neutralText, params.neutralListener);
        }
        // AppCompat's create also makes a cancelable dialog close on a touch outside and sets the
        // cancel, dismiss and key listeners; this stub only passes the cancelable setting.
        dialog.setCancelable(params.cancelable);
        return dialog;
    }

    public ProgressDialogHandle show() {
        ProgressDialogHandle dialog = create();
        dialog.show();
        return dialog;
    }
}
