/*
 * The rename dialog's Save: gives the scan's PDF, metadata and thumbnail the trimmed new name and
 * refreshes the list. An empty or unchanged name keeps the scan as it is.
 */
package app.scan;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dorrovan.scanner.MainActivity;

import java.io.File;

public final class RenameSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText field;
    public final ScanEntry entry;

    public RenameSaveListener(MainActivity activity, EditText field, ScanEntry entry) {
        this.activity = activity;
        this.field = field;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = field.getText().toString().trim();
        if (name.isEmpty() || name.equals(entry.getBaseName())) return;
        File dir = entry.file.getParentFile();
        String base = ScanHelpers.uniqueBaseName(dir, name);
        entry.getJsonFile().renameTo(new File(dir, base + ".json"));
        entry.getJpgFile().renameTo(new File(dir, base + ".jpg"));
        entry.file.renameTo(new File(dir, base + ".pdf"));
        activity.refreshDocumentList();
    }
}
