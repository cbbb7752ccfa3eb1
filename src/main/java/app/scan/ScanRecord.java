/*
 * Plain holder for a scan's title, subtitle, thumbnail path, timestamp, pixel size and status.
 */
package app.scan;

public final class ScanRecord {
    public String title;
    public String subtitle;
    public String thumbnailPath;
    public long timestampMillis;
    public int widthPx;
    public int heightPx;
    public String statusText;

    public final boolean isTall() {
        return heightPx > 108;
    }
}
