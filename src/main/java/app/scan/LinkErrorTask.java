/*
 * Main-thread reporter for a link failure. Kind 0 closes the progress dialog and explains a failed
 * pairing, falling back to a generic hint when the exception has no message. Any other kind covers
 * a failed upload: the scan is already saved, so the list is refreshed and a snackbar shows the
 * error text.
 */
package app.scan;

import com.dorrovan.scanner.MainActivity;

public final class LinkErrorTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Exception error;

    public LinkErrorTask(MainActivity activity, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                activity.dismissActiveDialog();
                activity.showMessageDialog("Could not link",
                        error.getMessage() != null ? error.getMessage() : "Check the internet and try again.");
                break;
            }
            default: {
                activity.refreshDocumentList();
                messages.MessageBar
                        .make(activity.rootView,
                                "Saved on your phone, but sending failed: "
                                        + error.getMessage())
                        .show();
                break;
            }
        }
    }
}
