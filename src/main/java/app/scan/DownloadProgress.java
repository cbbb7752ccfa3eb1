/*
 * What downloadUpdate reports the bytes to: it posts a ProgressUpdater to the main thread whenever
 * the per-mille value changes, and tells whether Cancel was pressed.
 */
package app.scan;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovan.scanner.MainActivity;

public final class DownloadProgress {
    public final MainActivity activity;
    public final ProgressBar bar;
    public final TextView text;
    public final boolean[] cancelFlag;
    public int lastPermille = -1;

    public DownloadProgress(MainActivity activity, ProgressBar bar, TextView text, boolean[] cancelFlag) {
        this.activity = activity;
        this.bar = bar;
        this.text = text;
        this.cancelFlag = cancelFlag;
    }

    /** @return true when the download is to stop. */
    public boolean report(long done, long total) {
        int permille = total > 0 ? (int) Math.min(1000, done * 1000 / total) : 0;
        if (permille != lastPermille) {
            lastPermille = permille;
            activity.mainHandler.post(new ProgressUpdater(this, bar, permille, text, done, total));
        }
        return cancelFlag[0];
    }
}
