/*
 * One callback object serves several scanner and code-reader flows, and kind picks the behavior in
 * each of n, r and s. n turns a failure into a dialog saying the scanner or the code reader is not
 * ready. r handles a finished document scan (kind 4), routing the pages by activity.scanMode into
 * the ID card front step, the back step or a plain PDF build. For other kinds, r handles a granted
 * or denied Boolean for a pending scan. s receives either an IntentSender to launch (kind 0) or a
 * read code, which is opened as a computer link or shown as plain content.
 */
package app.scan;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.dorrovan.scanner.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ScanResultCallback
        implements U0.f, U0.e_2,
                   b.b_2 {
    public final int kind;
    public final MainActivity activity;

    public ScanResultCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void n(Exception e) {
        // Kind 1 is the document scanner. Kind 3 and every other kind get the same code reader
        // text; the default case only joins its separators differently.
        switch (kind) {
            case 1:
                this.activity.showMessageDialog(
                        "Scanner not ready",
                        "The scanner comes from Google Play services and may still "
                                + "be downloading. Check the internet, wait a minute and try again.\n\n"
                                + "If it keeps failing, update"
                                + " \"Google Play services\" from the Play Store.\n\n"
                                + "("
                                + e.getMessage()
                                + ")"
                );
                break;
            case 3:
                this.activity.showMessageDialog(
                        "Code reader not ready",
                        "The code reader comes from Google Play services and may still be "
                                + "downloading. Check the internet and try again in a minute.\n\n"
                                + "("
                                + e.getMessage()
                                + ")"
                );
                break;
            default:
                this.activity.showMessageDialog(
                        "Code reader not ready",
                        "The code reader comes from Google Play services and may still be "
                                + "downloading. Check the internet and try again in a minute."
                                + "\n\n("
                                + e.getMessage()
                                + ")"
                );
        }
    }

    @Override
    public void r(Object result) {
        switch (kind) {
            case 4: {
                // Kind 4: pages are read only when a equals -1 and the Intent b carries
                // extra_scanning_result. Any other outcome leaves pageUris empty.
                final b.a_2 activityResult = (b.a_2) result;
                M1.c scanningResult = null;
                if (activityResult.a == -1) {
                    final Intent data = activityResult.b;
                    if (data != null) {
                        scanningResult = (M1.c) data.getParcelableExtra("extra_scanning_result");
                    }
                }
                final ArrayList<Uri> pageUris = new ArrayList<>();
                if (scanningResult != null) {
                    final List<M1.d_2> pages = scanningResult.a;
                    if (pages != null) {
                        for (M1.d_2 page : pages) {
                            pageUris.add(page.a);
                        }
                    }
                }
                // scanMode decides the flow: "front" and "back" are the two ID card steps, and
                // anything else builds a normal PDF. In front mode an empty page list shows
                // nothing.
                if ("front".equals(activity.scanMode)) {
                    if (!pageUris.isEmpty()) {
                        //  Keep the front photo in the cache until the back is scanned
                        final File frontFile = new File(activity.getCacheDir(), "id-front.jpg");
                        // Only the first page is kept as the front, even if the scanner returned
                        // more.
                        final Uri uri = pageUris.get(0);
                        boolean saved = false;
                        // The nested blocks close both streams on every path, and a failure while
                        // closing is attached as suppressed to the first error.
                        try {
                            final InputStream input = activity.getContentResolver().openInputStream(uri);
                            try {
                                final OutputStream output = new FileOutputStream(frontFile);
                                if (input != null) {
                                    try {
                                        ScanHelpers.copyStream(input, output);
                                    } catch (Throwable t) {
                                        try {
                                            output.close();
                                        } catch (Throwable t2) {
                                            t.addSuppressed(t2);
                                        }
                                        throw t;
                                    }
                                }
                                output.close();
                            } catch (Throwable t) {
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (Throwable t2) {
                                        t.addSuppressed(t2);
                                    }
                                }
                                throw t;
                            }
                            //  A missing input stream counts as a failure
                            if (input != null) {
                                // saved becomes true only when the stream opened and the copy
                                // finished. A null stream leaves an empty front file and saved
                                // false.
                                input.close();
                                saved = true;
                            }
                        } catch (Exception ex) {
                            //  Reported below
                        }
                        // On success the path is kept so IdCardPdfTask can use the photo and then
                        // delete it. The user then picks the next step: DialogClickListener 3
                        // scans the back, 4 keeps the front only and 5 cancels.
                        if (saved) {
                            activity.frontImagePath = frontFile.getAbsolutePath();
                            final dialogs.AlertBuilder builder = new dialogs.AlertBuilder(activity);
                            final ui.AlertParams params = builder.params;
                            params.title = "Now turn the card over";
                            params.message = "Scan the BACK side. It goes under the front on the same A4 page.";
                            params.cancelable = false;
                            builder.setPositiveButton("Scan back", new DialogClickListener(3, activity));
                            final DialogClickListener frontOnly = new DialogClickListener(4, activity);
                            //  Neutral button
                            params.neutralText = "Front only";
                            params.neutralListener = frontOnly;
                            builder.setNegativeButton("Cancel", new DialogClickListener(5, activity));
                            // Returns here, so the failure message below appears only when saving
                            // failed.
                            builder.show();
                            return;
                        }
                        activity.showMessageDialog("Could not save the front", "Please try again.");
                    }
                } else if ("back".equals(activity.scanMode)) {
                    // The mode goes back to "doc" before anything else, so the next scan is a
                    // normal document whatever happens here.
                    activity.scanMode = "doc";
                    // Without a stored front path, the back scan is dropped with no message.
                    if (activity.frontImagePath != null) {
                        final Uri frontUri = Uri.fromFile(new File(activity.frontImagePath));
                        // No back pages: the user can save the front alone (ScanConfirmListener
                        // kind 1), scan the back again (DialogClickListener 6) or discard
                        // (DialogClickListener 0).
                        if (pageUris.isEmpty()) {
                            final dialogs.AlertBuilder builder = new dialogs.AlertBuilder(activity);
                            final ui.AlertParams params = builder.params;
                            params.title = "Back side not scanned";
                            params.message = "Save the card with the front side only?";
                            builder.setPositiveButton("Save front only", new ScanConfirmListener(activity, frontUri, 1));
                            final DialogClickListener scanAgain = new DialogClickListener(6, activity);
                            //  Neutral button
                            params.neutralText = "Scan back again";
                            params.neutralListener = scanAgain;
                            builder.setNegativeButton("Discard", new DialogClickListener(0, activity));
                            builder.show();
                        } else {
                            // Only the first back page is used.
                            activity.buildIdCardPdf(frontUri, pageUris.get(0));
                        }
                    }
                } else if (!pageUris.isEmpty()) {
                    // The plain PDF is built on backgroundExecutor using the "high" setting, which
                    // defaults to false. ErrorDialogTask closes this progress dialog if the build
                    // fails.
                    activity.showProgress("Making your A4 PDF\u2026");
                    final boolean high = activity.getSettings().getBoolean("high", false);
                    final ScanPdfOrUpdateTask runnable = new ScanPdfOrUpdateTask(activity, high, pageUris);
                    activity.backgroundExecutor.execute(runnable);
                }
                return;
            }
            default: {
                // Other kinds of r get a Boolean. Only true loads the scan at pendingFileName and,
                // when that scan exists, runs ItemTask kind 0 on backgroundExecutor.
                final Boolean granted = (Boolean) result;
                if (granted) {
                    final String scanPath = activity.pendingFileName;
                    if (scanPath != null) {
                        final ScanEntry scanEntry = ScanHelpers.loadScan(activity, scanPath);
                        if (scanEntry != null) {
                            final ItemTask runnable = new ItemTask(activity, scanEntry, 0);
                            activity.backgroundExecutor.execute(runnable);
                        }
                    }
                }
                // The pending path is cleared whether or not the request was granted, so it is
                // handled only once.
                activity.pendingFileName = null;
                return;
            }
        }
    }

    @Override
    public void s(Object result) {
        switch (kind) {
            case 0: {
                // Kind 0 hands the IntentSender, together with null and two zero values, to
                // scannerLauncher.
                final IntentSender sender = (IntentSender) result;
                final launch.IntentLauncher launcher = activity.scannerLauncher;
                launcher.launch(new b.j_2(sender, null, 0, 0));
                return;
            }
            case 2: {
                final I1.a_2 barcode = (I1.a_2) result;
                // The raw text is at barcode.a.b.c. A value that parseLink accepts is treated as a
                // computer link code.
                final String rawValue = ((N0.f6) barcode.a.b).c;
                if (LinkClient.parseLink(rawValue) != null) {
                    activity.handleLinkCode(rawValue);
                } else {
                    // Anything else is decoded by parseScanCode and shown with a note that it
                    // isn't a link code.
                    activity.showResultSheet(ScanHelpers.parseScanCode(rawValue), "This isn't a computer link code. On the " +
                            "computer, open pdfbridge.example/scan. Here is what this code says:");
                }
                return;
            }
            default: {
                final I1.a_2 barcode = (I1.a_2) result;
                final String rawValue = ((N0.f6) barcode.a.b).c;
                // Default kind: a null raw value skips the link check and goes straight to the
                // result sheet, with no extra note.
                if (rawValue != null && LinkClient.parseLink(rawValue) != null) {
                    activity.handleLinkCode(rawValue);
                } else {
                    activity.showResultSheet(ScanHelpers.parseScanCode(rawValue), null);
                }
                return;
            }
        }
    }
}
