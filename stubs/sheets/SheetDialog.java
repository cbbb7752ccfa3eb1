/* Stand-in for Material's BottomSheetDialog: a platform Dialog with the sheet's settings. */
package sheets;

import android.app.Dialog;
import android.content.Context;

public final class SheetDialog extends Dialog {
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public SheetCallback callback;
    public boolean edgeToEdgeEnabled;

    public SheetDialog(Context context, int style) {
        super(context, style);
    }

    /** The platform Dialog takes window features itself. */
    public Dialog getDelegate() {
        return this;
    }

    @Override
    public void show() {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        super.show();
    }
}
