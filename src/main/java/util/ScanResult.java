/*
 * What a read code says, as the result sheet shows it: its type and title, the value, an optional
 * link with the label of its open action, the copy action's label, detail rows, warnings, a note,
 * the text that Share sends and the clipboard label.
 */
package util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ScanResult {
    public String type;
    public String title;
    public String value;
    public String link;
    public String linkLabel;
    public String primaryLabel;
    public final LinkedHashMap<String, String> details = new LinkedHashMap<>();
    public final ArrayList<String> warnings = new ArrayList<>();
    public String note;
    public String shareText;
    public String label;
}
