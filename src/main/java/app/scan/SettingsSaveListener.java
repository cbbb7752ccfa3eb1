/*
 * Writes the settings dialog's choices to the activity's preferences when its button is pressed:
 * the downloads checkbox, whether the high-quality radio button is checked, and the ID card size.
 */
package app.scan;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrovan.scanner.MainActivity;

public final class SettingsSaveListener implements DialogInterface.OnClickListener  {
    public final MainActivity activity;
    public final CheckBox downloadsCheck;
    public final RadioGroup qualityGroup;
    public final RadioButton highRadio;
    public final RadioGroup sizeGroup;
    public final RadioButton bigRadio;

    public SettingsSaveListener(MainActivity activity, CheckBox downloadsCheck, RadioGroup qualityGroup, RadioButton highRadio, RadioGroup sizeGroup, RadioButton bigRadio) {
        this.activity = activity;
        this.downloadsCheck = downloadsCheck;
        this.qualityGroup = qualityGroup;
        this.highRadio = highRadio;
        this.sizeGroup = sizeGroup;
        this.bigRadio = bigRadio;
    }
    @Override
    public final void onClick(DialogInterface ignored, int which) {
        final SharedPreferences prefs = activity.getSettings();
        // With no radio button checked, getCheckedRadioButtonId returns -1, so high is stored as
        // false and idsize as "real". idsize only ever holds "big" or "real". The "high" value
        // later sets highRes for PDF builds.
        final SharedPreferences.Editor save = prefs.edit()
                .putBoolean("downloads", downloadsCheck.isChecked())
                .putBoolean("high", qualityGroup.getCheckedRadioButtonId() == highRadio.getId())
                .putString("idsize", sizeGroup.getCheckedRadioButtonId() == bigRadio.getId() ? "big" : "real");
        // apply updates the preferences in memory at once and writes them to disk in the
        // background, so the dialog does not wait for the write.
        save.apply();
    }
}
