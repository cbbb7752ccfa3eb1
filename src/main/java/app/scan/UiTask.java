/*
 * Runnable for short UI work, chosen by kind. Kind 0 applies a send-enabled value to the activity
 * and refreshes its views, and kind 1 shows a toast for a Downloads save result. Kind 2, built
 * from a View, shows the soft keyboard. These touch views, so instances are posted to the main
 * thread, as ItemTask does with kind 1.
 */
package app.scan;

import I.F0_2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorrovan.scanner.MainActivity;

public final class UiTask implements Runnable {
    /**
     * 0 is the send state, 1 the save toast, 2 the keyboard. Only the View constructor produces 2.
     */
    public final int kind;
    /**
     * Holds the MainActivity for kinds 0 and 1 and the target View for kind 2, and is cast
     * accordingly in run.
     */
    public final KeyEvent.Callback view;
    public final boolean flag;

    /** UI task that shows the soft keyboard on the given view. */
    public UiTask(View view) {
        this.kind = 2;
        this.view = view;
        // With the flag false, run skips the controller path and goes straight to
        // InputMethodManager.
        this.flag = false;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
            MainActivity activity = (MainActivity) view;
            // The boolean comes from the ping's "alive" value when LinkStatusTask posts this.
            activity.computerSendEnabled = flag;
            activity.refreshSendState();
            activity.refreshDocumentList();
            break;
        }
            case 1: {
                MainActivity activity = (MainActivity) view;
                Toast.makeText(activity,
                        flag ? "Saved in Downloads › AC Scanner" : "Could not save to Downloads",
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                View view = (View) this.view;
                // When the flag is set, a controller is tried first, and the method returns only
                // if one was obtained.
                if (flag) {
                    F0_2 controller;
                    if (Build.VERSION.SDK_INT < 30) {
                        // Walk the context wrappers up to the hosting activity's window
                        Context context = view.getContext();
                        controller = null;
                        // Below API 30 the ContextWrapper chain is walked to the first Activity; a
                        // controller is built only if that activity has a window.
                        while (context instanceof ContextWrapper) {
                            if (context instanceof Activity) {
                                Window window = ((Activity) context).getWindow();
                                if (window != null) {
                                    controller = new F0_2(window, view);
                                }
                                break;
                            }
                            context = ((ContextWrapper) context).getBaseContext();
                        }
                    } else {
                        controller = I.O_2.c(view);
                    }
                    if (controller != null) {
                        controller.a.d();
                        return;
                    }
                }
                // Fallback: the InputMethodManager system service asks for the keyboard on this
                // view.
                Context context = view.getContext();
                int sdk = Build.VERSION.SDK_INT;
                Object manager;
                if (sdk >= 23) {
                    manager = y.b_2.b(context, InputMethodManager.class);
                } else {
                    String serviceName;
                    if (sdk >= 23) {
                        serviceName = y.b_2.c(context, InputMethodManager.class);
                    } else {
                        serviceName = (String) y.d_2.a.get(InputMethodManager.class);
                    }
                    manager = serviceName != null ? context.getSystemService(serviceName) : null;
                }
                ((InputMethodManager) manager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
        }
    }

    /**
     * Used with kind 0, where the boolean is the send-enabled value, or kind 1, where it is the
     * save result.
     */
    public UiTask(MainActivity activity, boolean sendEnabled, int kind) {
        this.kind = kind;
        this.view = activity;
        this.flag = sendEnabled;
    }
}
