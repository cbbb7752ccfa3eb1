/*
 * Stand-in for ML Kit's delegate activity, which hands over to the Play services scanner on a
 * phone. The scanner is a device: whoever plays it delivers the activity result.
 */
package com.google.mlkit.vision.documentscanner.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GmsDocumentScanningDelegateActivity extends Activity {
    public static Intent u(Context context, Intent intent) {
        return intent;
    }
}
