/*
 * Holds one scan's file path, label, text, thumbnail, timestamp and selection flag.
 */
package app.scan;

import android.graphics.Bitmap;

public final class ScanItem {
    public String filePath;
    public String label;
    public boolean selected;
    public String text;
    public Bitmap thumbnail;
    public long timestamp;
}
