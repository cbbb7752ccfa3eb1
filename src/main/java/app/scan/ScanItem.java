/*
 * Holds one scan row: its subtitle line, label, send state, thumbnail, timestamp and ID card flag.
 */
package app.scan;

import android.graphics.Bitmap;

public final class ScanItem {
    public String subtitle;
    public String label;
    public boolean isIdCard;
    public String sentState;
    public Bitmap thumbnail;
    public long timestamp;
}
