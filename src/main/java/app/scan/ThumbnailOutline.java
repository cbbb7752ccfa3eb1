/* Outline providers; kind 1 is a list row's thumbnail frame, rounded like its 8 dp background. */
package app.scan;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class ThumbnailOutline extends ViewOutlineProvider {
    public final int kind;
    public final Object owner;

    public ThumbnailOutline(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                ScanHelpers.dpToPx(((ScanHomeScreen) owner).context, 8));
    }
}
