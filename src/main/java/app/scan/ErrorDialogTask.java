/*
 * Shows a PDF build failure on the main thread: the active dialog is closed first, then a message
 * dialog shows the error text. Both kinds behave the same; IdCardPdfTask posts kind 1 and the page
 * scan posts kind 0.
 */
package app.scan;

import com.dorrovan.scanner.MainActivity;

public final class ErrorDialogTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Throwable error;
    public ErrorDialogTask(MainActivity activity, Throwable error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final MainActivity mainActivity = activity;
                mainActivity.dismissActiveDialog();
                // String.valueOf turns a null message into the text "null" instead of failing.
                mainActivity.showMessageDialog("Could not make the PDF", String.valueOf(error.getMessage()));
                break;
            }
            default: {
                final MainActivity mainActivity = activity;
                mainActivity.dismissActiveDialog();
                mainActivity.showMessageDialog("Could not make the PDF", String.valueOf(error.getMessage()));
            }
        }
    }
}
