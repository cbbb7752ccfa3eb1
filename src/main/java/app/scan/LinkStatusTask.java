/*
 * Runnable whose kind picks a link-state step for MainActivity. Kind 2 is the only blocking one:
 * it pings the server on the calling thread, marks scans the computer has received as done, then
 * posts either UiTask kind 0 or this task's kind 0 through mainHandler. The other kinds set
 * computerSendEnabled (null for no link, TRUE or FALSE otherwise), refresh the views and sometimes
 * show a snackbar, so they must run on the main thread.
 */
package app.scan;

import android.os.Handler;

import com.dorrovan.scanner.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class LinkStatusTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public LinkStatusTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Null means no link, as opposed to FALSE, which means linked but the computer
                // page is closed.
                activity.computerSendEnabled = null;
                activity.refreshSendState();
                messages.MessageBar
                        .make(activity.rootView,
                                "The link with the computer has ended.")
                        .show();
                break;
            }
            case 1: {
                activity.dismissActiveDialog();
                // Runs after a successful pairing and closes the progress dialog first.
                activity.computerSendEnabled = Boolean.TRUE;
                activity.refreshSendState();
                activity.refreshDocumentList();
                messages.MessageBar
                        .make(activity.rootView,
                                "Linked ✓ New scans will download on the computer.")
                        .show();
                break;
            }
            case 2: {
                Handler main = activity.mainHandler;
                try {
                    // A network call, so this kind must not run on the main thread; results reach
                    // the UI only through the posts below.
                    JSONObject ping = LinkClient.ping(activity);
                    ArrayList<ScanEntry> all = ScanHelpers.listScans(activity);
                    for (ScanEntry item : all) {
                        String state = item.metadata.optString("sent", "");
                        // A scan's "sent" value "waiting:<fid>" holds the upload id after 8
                        // characters. It becomes "done" once the ping's "got" list contains that
                        // id.
                        if (state.startsWith("waiting:")
                                && LinkClient.hasGot(ping, state.substring(8))) {
                            ScanHelpers.markSent(activity, item.getBaseName(), "done");
                        }
                    }
                    boolean callActive = ping.optBoolean("alive");
                    // The "alive" value, false when missing, becomes the send-enabled state on the
                    // main thread.
                    main.post(new UiTask(activity, callActive, 0));
                } catch (LinkEndedException gone) {
                    main.post(new LinkStatusTask(activity, 0));
                } catch (Exception ignored) {
                    /* other failures: keep the current state */
                }
                break;
            }
            case 3: {
                // Unlike the other kinds, this one does not call refreshSendState.
                activity.computerSendEnabled = Boolean.TRUE;
                activity.refreshDocumentList();
                break;
            }
            case 4: {
                activity.refreshDocumentList();
                break;
            }
            case 5: {
                // Keeps the link but marks the computer as unavailable, after a scan was saved
                // without being sent.
                activity.computerSendEnabled = Boolean.FALSE;
                activity.refreshSendState();
                activity.refreshDocumentList();
                messages.MessageBar
                        .make(activity.rootView,
                                "Saved on your phone. The computer page is closed, so it wasn't sent.")
                        .show();
                break;
            }
            default: {
                // Same state as kind 0, but after a save whose upload found the link gone.
                activity.computerSendEnabled = null;
                activity.refreshSendState();
                activity.refreshDocumentList();
                messages.MessageBar
                        .make(activity.rootView,
                                "Saved on your phone. The link has ended — link again to send it.")
                        .show();
                break;
            }
        }
    }
}
