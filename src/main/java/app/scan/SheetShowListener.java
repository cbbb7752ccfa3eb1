/* Once the result sheet shows: its window sits at the bottom, full width, behind its own card. */
package app.scan;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import sheets.SheetDialog;

public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final SheetDialog sheet;

    public SheetShowListener(SheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Window window = sheet.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }
}
