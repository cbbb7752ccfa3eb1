/* Outline providers; kind 1 is a list row's thumbnail frame, rounded like its 8 dp background. */
package e1;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.scan.ScanHelpers;
import app.scan.ScanHomeScreen;

public final class c extends ViewOutlineProvider {
    public final int kind;
    public final Object owner;

    public c(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                ScanHelpers.dpToPx(((ScanHomeScreen) owner).context, 8));
    }
}
