/*
 * Runs one of three actions on the MainActivity held by an ObjectDelegate, chosen by the kind
 * fixed at construction. The settings branch builds a scrollable form from the activity's stored
 * preferences and hands its controls to SettingsSaveListener, which is wired only to Done. The
 * ID-card branch shows an instruction dialog whose confirm button passes control to
 * DialogClickListener. Every other kind starts a scan through BarcodeScannerClient and routes the
 * resulting ResultTask to two ScanResultCallback instances, one for success and one for failure.
 */
package app.scan;

import util.ColorRes;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrovan.scanner.MainActivity;

import dialogs.AlertBuilder;
import tasks.ResultTask;
import tasks.TaskExecutors;
import barcodeclient.BarcodeScannerClient;
import barcode.BarcodeOptions;

/**
 * Click listener for {@link ObjectDelegate}; {@link #kind} selects the action:
 * 0 opens the settings dialog, 1 asks for the front of an ID card, anything
 * else starts the scanner.
 */
public final class ActionClickListener implements android.view.View.OnClickListener {
    /**
     * Any value other than 0 or 1 falls through to the scan branch, so 2 and -1 both start a scan.
     */
    public final int kind;
    public final ObjectDelegate owner;

    public ActionClickListener(ObjectDelegate owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View view) {
        ObjectDelegate objectDelegate = this.owner;
        switch (kind) {
            case 0:
                // The cast requires the delegate's target to be a MainActivity; any other target
                // throws ClassCastException here.
                MainActivity mainActivity = (MainActivity) objectDelegate.target;
                LinearLayout newColumn = ScanHelpers.createColumn(mainActivity);
                newColumn.setPadding(ScanHelpers.dpToPx(mainActivity, 22.0f), ScanHelpers.dpToPx(mainActivity, 10.0f), ScanHelpers.dpToPx(mainActivity, 22.0f), 0);
                CheckBox checkBox = new CheckBox(mainActivity);
                checkBox.setText("Also save each PDF in Downloads › AC Scanner");
                // The Downloads copy defaults to on when the key has never been saved.
                checkBox.setChecked(mainActivity.getSettings().getBoolean("downloads", true));
                newColumn.addView(checkBox);
                TextView createTextView = ScanHelpers.createTextView(mainActivity, "PDF quality", 14.0f, ColorRes.getColor(mainActivity, 2131034228), true);
                ScanHelpers.setDpMargins(createTextView, 0, 16, 0, 4);
                newColumn.addView(createTextView);
                RadioGroup radioGroup = new RadioGroup(mainActivity);
                RadioButton radioButton = new RadioButton(mainActivity);
                radioButton.setText("Standard — small files, good for forms");
                // RadioGroup.check selects by view ID, so each button needs its own generated ID;
                // otherwise both would share NO_ID and could not be told apart.
                radioButton.setId(View.generateViewId());
                RadioButton radioButton2 = new RadioButton(mainActivity);
                radioButton2.setText("High — sharper, bigger files");
                radioButton2.setId(View.generateViewId());
                radioGroup.addView(radioButton);
                radioGroup.addView(radioButton2);
                // A stored true for "high" checks the second button; false or a missing key leaves
                // Standard checked, so the group always opens with one choice.
                radioGroup.check(mainActivity.getSettings().getBoolean("high", false) ? radioButton2.getId() : radioButton.getId());
                newColumn.addView(radioGroup);
                TextView createTextView2 = ScanHelpers.createTextView(mainActivity, "ID card size on the page", 14.0f, ColorRes.getColor(mainActivity, 2131034228), true);
                ScanHelpers.setDpMargins(createTextView2, 0, 16, 0, 4);
                newColumn.addView(createTextView2);
                RadioGroup radioGroup2 = new RadioGroup(mainActivity);
                RadioButton radioButton3 = new RadioButton(mainActivity);
                radioButton3.setText("Real size (85.6 × 54 mm), like a photocopy");
                radioButton3.setId(View.generateViewId());
                RadioButton radioButton4 = new RadioButton(mainActivity);
                radioButton4.setText("Bigger, easier to read");
                radioButton4.setId(View.generateViewId());
                radioGroup2.addView(radioButton3);
                radioGroup2.addView(radioButton4);
                // Only the exact stored value "big" picks the larger option; "real", a missing key
                // or any other string falls back to real size.
                radioGroup2.check("big".equals(mainActivity.getSettings().getString("idsize", "real")) ? radioButton4.getId() : radioButton3.getId());
                newColumn.addView(radioGroup2);
                TextView createTextView3 = ScanHelpers.createTextView(mainActivity, "Check for updates", 15.0f, ColorRes.getColor(mainActivity, 2131034228), true);
                // Centres the label inside its button-like background.
                createTextView3.setGravity(Gravity.CENTER);
                createTextView3.setBackground(ScanHelpers.rippleBackground(mainActivity, ColorRes.getColor(mainActivity, 2131034161), ColorRes.getColor(mainActivity, 2131034231), 14.0f));
                createTextView3.setPadding(ScanHelpers.dpToPx(mainActivity, 16.0f), ScanHelpers.dpToPx(mainActivity, 12.0f), ScanHelpers.dpToPx(mainActivity, 16.0f), ScanHelpers.dpToPx(mainActivity, 12.0f));
                // Clickable and focusable are set so the ripple background responds to both touch
                // and keyboard focus.
                createTextView3.setClickable(true);
                createTextView3.setFocusable(true);
                ScanHelpers.setDpMargins(createTextView3, 0, 18, 0, 0);
                createTextView3.setOnClickListener(new UpdateOrCloseClickListener(1, mainActivity));
                newColumn.addView(createTextView3);
                TextView createTextView4 = ScanHelpers.createTextView(mainActivity, "Your scans are kept only on this phone. When linked, a scan is locked on the phone with a key from the computer's QR code and passed on through scanrelay.example, which deletes it as soon as the computer receives it.\n\nVersion 1.3.0", 12.5f, ColorRes.getColor(mainActivity, 2131034230), false);
                ScanHelpers.setDpMargins(createTextView4, 0, 16, 0, 0);
                newColumn.addView(createTextView4);
                ScrollView scrollView = new ScrollView(mainActivity);
                scrollView.addView(newColumn);
                AlertBuilder alertBuilder = new AlertBuilder(mainActivity);
                alertBuilder.params.title = "Settings";
                alertBuilder.params.view = scrollView;
                // Passes the live checkbox, both groups, and the High and Bigger buttons rather
                // than copies of their values.
                alertBuilder.setPositiveButton("Done", new SettingsSaveListener(mainActivity, checkBox, radioGroup, radioButton2, radioGroup2, radioButton4));
                // Cancel has no listener, so dismissing that way only closes the dialog and runs
                // none of the save code.
                alertBuilder.setNegativeButton("Cancel", null);
                alertBuilder.show();
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) objectDelegate.target;
                AlertBuilder alertBuilder2 = new AlertBuilder(mainActivity2);
                alertBuilder2.params.title = "Scan the FRONT of the card";
                alertBuilder2.params.message = "Put the card on a plain, darker surface and hold the phone above it. After the front, you'll scan the back. Both sides go on one A4 page at the real card size.";
                // Only confirming continues to the front-side scan through DialogClickListener
                // with kind 1.
                alertBuilder2.setPositiveButton("Scan front", new DialogClickListener(1, mainActivity2));
                alertBuilder2.setNegativeButton("Cancel", null);
                alertBuilder2.show();
                return;
            default:
                MainActivity mainActivity3 = (MainActivity) objectDelegate.target;
                // The option bits are combined with OR, so the order they are listed in does not
                // change the value.
                ResultTask task = new BarcodeScannerClient(mainActivity3, new BarcodeOptions(256 | 32 | 64 | 512 | 1024 | 1 | 2 | 16 | 4096 | 2048)).startScan();
                // Success is delivered on TaskExecutors.MAIN_THREAD, while the failure listener is
                // added without an executor; the two callbacks share the activity and differ only
                // by kinds 5 and 6.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ScanResultCallback(mainActivity3, 5));
                task.addOnFailureListener(new ScanResultCallback(mainActivity3, 6));
                return;
        }
    }
}
