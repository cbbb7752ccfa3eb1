/*
 * Stand-in for the AndroidX activity base (ComponentActivity/AppCompatActivity) under the name the
 * app uses: a plain Activity with a saved-state registry, context-ready listeners and activity
 * result launchers that really launch and hand each result to their callback.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.D;
import launch.IntentLauncher;
import state.StateRegistry;

public class BaseActivity extends Activity {
    /** Request codes of the launchers start here, one per registration in order. */
    public static final int FIRST_REQUEST = 0xACE0;

    public final SavedStateController savedStateController = new SavedStateController();
    public final List<ContextReadyListener> contextListeners = new ArrayList<>();
    public final List<Launcher> launchers = new ArrayList<>();

    public static final class SavedStateController {
        public final Object registry = new StateRegistry();
    }

    public final void addOnContextAvailableListener(ContextReadyListener listener) {
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        for (ContextReadyListener listener : contextListeners) listener.onContextAvailable(this);
        // Launchers are registered again by every create, so their request codes start afresh.
        launchers.clear();
        super.onCreate(savedInstanceState);
    }

    public final IntentLauncher registerForActivityResult(D contract, b.b_2 callback) {
        // Request codes here count up from FIRST_REQUEST with no lifecycle check, whereas AndroidX
        // picks random codes and throws if registration comes after the activity is started.
        Launcher launcher = new Launcher(contract, callback, FIRST_REQUEST + launchers.size());
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Launcher launcher : launchers) {
            // The result reaches the callback at once, while AndroidX holds it until the activity
            // is started.
            if (launcher.requestCode == requestCode) launcher.callback.r(new b.a_2(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        for (Launcher launcher : launchers) {
            if (launcher.requestCode == requestCode) {
                launcher.callback.r(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    public final class Launcher extends IntentLauncher {
        public final D contract;
        public final b.b_2 callback;
        public final int requestCode;

        Launcher(D contract, b.b_2 callback, int requestCode) {
            this.contract = contract;
            this.callback = callback;
            this.requestCode = requestCode;
        }

        @Override
        public void launch(Object input) {
            if (contract.kind == D.INTENT_SENDER) {
                b.j_2 request = (b.j_2) input;
                try {
                    startIntentSenderForResult(request.sender, requestCode, request.fillIn,
                            request.flagsMask, request.flagsValues, 0);
                } catch (IntentSender.SendIntentException e) {
                    // AndroidX also reports RESULT_CANCELED here but adds an intent carrying the
                    // send exception, whereas this stub passes null data.
                    callback.r(new b.a_2(RESULT_CANCELED, null));
                }
            } else {
                requestPermissions(new String[] {(String) input}, requestCode);
            }
        }
    }
}
