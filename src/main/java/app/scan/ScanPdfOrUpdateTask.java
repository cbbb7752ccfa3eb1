/*
 * Runs one of two background jobs, picked by the constructor that built it. Mode 0 turns a list of
 * scanned page URIs into an A4 PDF with one centered image per page. Mode 1 checks for an app
 * update and records the result in preferences. The two modes share payload and highRes: payload
 * holds the URI list or the SharedPreferences, and highRes holds the quality choice or the
 * updateReady flag. Both modes finish by posting a task to the activity's main handler, so UI work
 * happens back on the main thread.
 */
package app.scan;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.dorrovan.scanner.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pdf.PdfDocument;

public final class ScanPdfOrUpdateTask implements Runnable {
    /**
     * 0 builds the PDF and 1 checks for updates; only the constructors set it.
     */
    public final int mode;
    public final MainActivity activity;
    public final Object payload;
    public final boolean highRes;

    public ScanPdfOrUpdateTask(MainActivity activity, boolean highRes, ArrayList pageUris) {
        mode = 0;
        this.activity = activity;
        this.highRes = highRes;
        payload = pageUris;
    }

    /**
     * @noinspection unchecked
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final MainActivity mainActivity = activity;
                final Handler handler = mainActivity.mainHandler;
                try {
                    final PdfDocument pdfDocument = new PdfDocument(9);
                    final ArrayList<ArrayList<PagePlacement>> pages = pdfDocument.pages;
                    final ArrayList<PageImage> images = pdfDocument.images;
                    final boolean highRes = this.highRes;
                    // High resolution raises the pixel limit and the JPEG quality together, to
                    // 2480 and 90; otherwise they are 1754 and 82.
                    final int maxSide = highRes ? 2480 : 1754;
                    final int quality = highRes ? 90 : 82;
                    Bitmap thumbnail = null;

                    for (Uri uri : (ArrayList<Uri>) payload) {
                        Bitmap photo = ScanHelpers.loadScaledBitmap(activity, uri, maxSide);
                        //  The first page gives the 160 px wide thumbnail
                        if (thumbnail == null) {
                            // Example: a 1240×1754 first page gives scale 160/1240 ≈ 0.129 and a
                            // 160×226 thumbnail. Math.max keeps the height at least 1 for very
                            // wide photos.
                            final float thumbScale = 160 / (float)photo.getWidth();
                            thumbnail = Bitmap.createScaledBitmap(
                                    photo,
                                    160,
                                    Math.max(1, Math.round(photo.getHeight() * thumbScale)),
                                    true
                            );
                        }
                        byte[] jpeg = ScanHelpers.bitmapToJpeg(
                                photo,
                                quality
                        );

                        images.add(new PageImage(jpeg, photo.getWidth(), photo.getHeight()));

                        // Index of the image just added; the placement refers to the image by this
                        // index.
                        int size = images.size() - 1;
                        PageImage pageImage = images.get(size);
                        final double fitWidth = PdfDocument.A4_WIDTH / pageImage.width;
                        final double height = pageImage.height;
                        // Fits the image inside A4 by the smaller of the two ratios. Example:
                        // 2000×1500 gives min(0.2976, 0.5613) = 0.2976, so it is drawn
                        // 595.28×446.46 pt at x 0 and y (841.89 − 446.46) / 2 ≈ 197.7.
                        final double min = Math.min(fitWidth, PdfDocument.A4_HEIGHT / height);
                        final double drawWidth = pageImage.width * min;
                        final double drawHeight = height * min;

                        ArrayList<PagePlacement> placements = new ArrayList<>();
                        placements.add(new PagePlacement(
                                size,
                                (PdfDocument.A4_WIDTH - drawWidth) / 2.0,
                                (PdfDocument.A4_HEIGHT - drawHeight) / 2.0,
                                drawWidth,
                                drawHeight
                        ));
                        // Each photo becomes its own page with a single placement.
                        pages.add(placements);
                        // Recycled once its size and JPEG bytes have been read.
                        photo.recycle();
                    }
                    String title = "Scan " + new SimpleDateFormat(
                            "dd-MM-yyyy HH.mm",
                            Locale.US
                    ).format(new Date());

                    if (title != null) {
                        pdfDocument.title = title;
                    }

                    File file = new File(activity.getCacheDir(), "making.pdf");
                    pdfDocument.save(file);

                    // The page count passed on is the number of pages built. With an empty URI
                    // list it is 0 and the thumbnail stays null.
                    final ScanEntry scanEntry = ScanHelpers.saveScan(activity, file, title, pages.size(), "doc", thumbnail);
                    handler.post(new ItemTask(activity, scanEntry, 1));
                } catch (Throwable e) {
                    // Any failure closes the progress dialog and shows the message through
                    // ErrorDialogTask.
                    handler.post(new ErrorDialogTask(activity, e, 0));
                }
                break;
            default: {
                UpdateInfo info = null;
                String error = null;
                final MainActivity settingsActivity = activity;
                try {
                    // A failed lookup leaves info null and keeps only the exception message for
                    // UpdateCheckTask.
                    info = ScanHelpers.fetchLatestVersion();
                } catch (Exception e) {
                    error = e.getMessage();
                }

                // The check time is stored even when the lookup failed. upd_required gets
                // requiredVersion only for a required update and 0 otherwise, overwriting any
                // earlier value.
                final SharedPreferences.Editor editor = ((SharedPreferences) payload).edit();
                editor
                        .putLong("upd_checked", System.currentTimeMillis())
                        .putInt(
                                "upd_required",
                                info != null && info.isRequired() ? info.requiredVersion : 0
                        )
                        .apply();
                // In this mode highRes carries the updateReady value given to the second
                // constructor.
                settingsActivity.mainHandler.post(new UpdateCheckTask(
                        settingsActivity,
                        this.highRes,
                        info,
                        error,
                        (SharedPreferences) payload
                ));
            }
        }
    }

    /**
     * Builds an update-check task: the preferences go in payload and updateReady is kept in
     * highRes.
     */
    public ScanPdfOrUpdateTask(MainActivity activity, SharedPreferences preferences, boolean updateReady) {
        mode = 1;
        this.activity = activity;
        payload = preferences;
        highRes = updateReady;
    }
}
