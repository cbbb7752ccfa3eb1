/*
 * Link and send work on the network thread. Kind 3 pairs with the computer from a LinkInfo and
 * reports through LinkStatusTask 1 or LinkErrorTask 0. Kind 4 uploads the scan with the given base
 * name: on success it is marked waiting:<fid> (LinkStatusTask 3); on failure it is marked failed and
 * the computer page being away (LinkStatusTask 5), the link having ended (LinkStatusTask 6) or any
 * other error (LinkErrorTask 1) is reported on the main thread.
 */
package transfer;

import android.os.Handler;

import app.scan.LinkClient;
import app.scan.LinkEndedException;
import app.scan.LinkErrorTask;
import app.scan.LinkStatusTask;
import app.scan.ScanEntry;
import app.scan.ScanHelpers;
import app.scan.ServerAwayException;

import com.dorrovan.scanner.MainActivity;

import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;

import shared.LinkInfo;

public final class SendScanTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final Object arg;

    public SendScanTask(MainActivity activity, int kind, Object arg) {
        this.activity = activity;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        Handler main = activity.mainHandler;
        if (kind == 3) {
            try {
                LinkClient.saveLink(activity, (LinkInfo) arg);
                main.post(new LinkStatusTask(activity, 1));
            } catch (Exception e) {
                main.post(new LinkErrorTask(activity, e, 0));
            }
            return;
        }
        String name = (String) arg;
        try {
            ScanEntry scan = ScanHelpers.loadScan(activity, name);
            if (scan == null) throw new IOException("The scan is no longer on the phone.");
            JSONObject meta = new JSONObject(scan.metadata.toString()).put("name", scan.file.getName());
            meta.remove("sent");
            String fid = LinkClient.upload(activity, Files.readAllBytes(scan.file.toPath()), meta);
            ScanHelpers.markSent(activity, name, "waiting:" + fid);
            main.post(new LinkStatusTask(activity, 3));
        } catch (Exception e) {
            ScanHelpers.markSent(activity, name, "failed");
            main.post(e instanceof ServerAwayException ? new LinkStatusTask(activity, 5)
                    : e instanceof LinkEndedException ? new LinkStatusTask(activity, 6)
                    : new LinkErrorTask(activity, e, 1));
        }
    }
}
