/*
 * Runnable for a single scan entry, chosen by kind. Kinds 0 and 3 export it as a PDF, and kinds 1
 * and 2 show the saved snackbar for it. Any other kind exports it and then posts a UiTask kind 1
 * to mainHandler with the result, so that kind can run off the main thread while the toast still
 * appears on it.
 */
package app.scan;

import com.dorrovan.scanner.MainActivity;

public final class ItemTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ScanEntry item;

    public ItemTask(MainActivity activity, ScanEntry item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // The export result is dropped here; only the last kind reports it.
                ScanHelpers.exportPdf(activity, item);
                break;
            }
            case 1: {
                activity.showSavedSnackbar(item);
                break;
            }
            case 2: {
                activity.showSavedSnackbar(item);
                break;
            }
            case 3: {
                ScanHelpers.exportPdf(activity, item);
                break;
            }
            default: {
                // The boolean result becomes the success or failure toast text in UiTask kind 1.
                boolean saved = ScanHelpers.exportPdf(activity, item);
                activity.mainHandler.post(new UiTask(activity, saved, 1));
                break;
            }
        }
    }
}
