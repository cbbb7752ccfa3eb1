/*
 * Stand-in for ML Kit's code scanner (a camera device): startScan returns a pending task that
 * whoever plays the camera completes with an I1.a_2 holding the code's text, or fails.
 */
package barcodeclient;

import android.app.Activity;

import barcode.BarcodeOptions;
import tasks.ResultTask;

public final class BarcodeScannerClient {
    /** The scan waiting for the camera, if any. */
    public static ResultTask pending;

    public final Activity activity;
    public final BarcodeOptions options;

    public BarcodeScannerClient(Activity activity, BarcodeOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public ResultTask startScan() {
        pending = new ResultTask();
        return pending;
    }
}
