/*
 * Stand-in for Material's Snackbar: a dark bar at the bottom of the given root view, with the
 * message and an optional action, that goes away by itself; a new one replaces the one shown.
 */
package messages;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

public final class MessageBar {
    private static MessageBar shown;
    public final ViewGroup parent;
    public final FrameLayout view;
    public boolean hasAction;

    private MessageBar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        view = new FrameLayout(parent.getContext());
        view.setBackgroundColor(0xF0323232);
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.addView(new SnackbarContentLayout(parent.getContext(), text));
    }

    public static MessageBar make(View root, CharSequence text) {
        return new MessageBar((ViewGroup) root, text);
    }

    public void show() {
        if (shown != null) shown.dismiss();
        shown = this;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.postDelayed(this::dismiss, hasAction ? 10000 : 2750);
    }

    public void dismiss() {
        parent.removeView(view);
    }
}
