/*
 * Builds a one-page PDF of an ID card on a background thread. The front photo, and the back photo
 * when there is one, are loaded, JPEG-encoded, sized to a card box and stacked down the page, each
 * centered across it. The finished file is written to the cache as making.pdf and handed to
 * ScanHelpers.saveScan as an "id" entry with one page. The result goes to the main handler as an
 * ItemTask, or as an ErrorDialogTask on any failure. Whatever the outcome, the cached front photo
 * named by activity.frontImagePath is deleted and the path is cleared.
 */
package app.scan;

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

public final class IdCardPdfTask implements Runnable {
    private static final double ID_CARD_WIDTH_MM = 85.6;
    private static final double ID_CARD_HEIGHT_MM = 54.0;
    private static final double POINTS_PER_MM = 2.834645669291339;

    public final MainActivity activity;
    public final boolean large;
    public final Uri backUri;
    public final Uri frontUri;
    public final boolean highQuality;

    public IdCardPdfTask(MainActivity activity, boolean large, Uri backUri, Uri frontUri, boolean highQuality) {
        this.activity = activity;
        this.large = large;
        this.backUri = backUri;
        this.frontUri = frontUri;
        this.highQuality = highQuality;
    }

    @Override
    public final void run() {
        final MainActivity mainActivity = activity;
        final Handler handler = mainActivity.mainHandler;
        try {
            final PdfDocument document = new PdfDocument(9);
            ArrayList<PagePlacement> placements = new ArrayList<>();
            // large scales the card box by 1.45; when it is false the box is the real card size.
            final double sizeFactor = large ? 1.45 : 1.0;
            //  Box for one card side on the page (pt)
            final double widthInPt = ID_CARD_WIDTH_MM * sizeFactor * POINTS_PER_MM;
            // At factor 1.0 the box is 85.6 × 2.8346 ≈ 242.65 pt by 54 × 2.8346 ≈ 153.07 pt; with
            // large it is about 351.84 by 221.95 pt.
            final double heightInPt = ID_CARD_HEIGHT_MM * sizeFactor * POINTS_PER_MM;
            // Top of the first side's box. Each pass of the loop moves it down by the drawn height
            // plus the gap.
            double y = 62.36220472440945;
            final Uri backUri = this.backUri;
            final Uri frontUri = this.frontUri;
            //  Without a back side only the front goes on the page
            Uri[] uris = backUri == null ?
                    new Uri[]{frontUri} :
                    new Uri[]{frontUri, backUri};

            for (Uri uri : uris) {
                Bitmap bitmap;
                //  Bitmap size (px)
                boolean highQuality = this.highQuality;
                int size = highQuality ? 2000 : 1500;

                // size is the pixel limit handed to the loader. A square photo counts as landscape
                // below, because portrait needs the height strictly greater than the width.
                bitmap = ScanHelpers.loadScaledBitmap(activity, uri, size);
                //  Portrait photo: the box is turned upright
                int portrait = bitmap.getHeight() > bitmap.getWidth() ? 1 : 0;
                //  Box size (pt)
                final double boxWidth = portrait != 0 ?
                        heightInPt :
                        widthInPt;
                final double boxHeight = portrait != 0 ?
                        widthInPt :
                        heightInPt;
                //  Image size on the page, fitted into the box
                final double scale = Math.min(boxWidth / bitmap.getWidth(), boxHeight / bitmap.getHeight());
                // Example: a 1500×1000 photo in the 242.65×153.07 box gives scale min(0.1618,
                // 0.1531) = 0.1531, so it is drawn 229.6×153.07 pt and keeps its aspect ratio.
                final double renderWidth = bitmap.getWidth() * scale;
                final double renderHeight = bitmap.getHeight() * scale;
                //  Encode the image as JPEG
                final byte[] data = ScanHelpers.bitmapToJpeg(
                        bitmap,
                        highQuality ? 92 : 88
                );

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                ArrayList<PageImage> imageArr = document.images;
                imageArr.add(new PageImage(data, width, height));
                // The placement refers to the image by its index in document.images, so the image
                // must be added before the index is taken.
                int imageId = imageArr.size() - 1;

                // x centers the image: for the 229.6 pt wide example it is (595.28 − 229.6) / 2 ≈
                // 182.8.
                placements.add(new PagePlacement(
                        imageId,
                        (PdfDocument.A4_WIDTH - renderWidth) / 2.0,
                        y,
                        renderWidth,
                        renderHeight
                ));
                //  The next side goes below, after a gap
                y += renderHeight + 39.68503937007874;
                // Recycled only after its JPEG bytes and pixel size were read, since the bitmap
                // can't be used after this.
                bitmap.recycle();
            }
            // Both sides share one placement list, so they land on the same page.
            document.pages.add(placements);

            String title = "ID card " + new SimpleDateFormat(
                    "dd-MM-yyyy HH.mm",
                    Locale.US
            ).format(new Date());
            if (title != null) {
                document.title = title;
            }

            // A fixed cache name, so each build overwrites the previous temporary PDF.
            File file = new File(activity.getCacheDir(), "making.pdf");
            document.save(file);

            // Saved with a page count of 1 and the "id" type. The thumbnail is rendered from the
            // PDF just written.
            final ScanEntry savedEntry = ScanHelpers.saveScan(activity, file, title, 1, "id", MainActivity.renderPdfThumbnail(file));
            handler.post(new ItemTask(activity, savedEntry, 2));
        } catch (Throwable e) {
            // Throwable is caught, so errors such as running out of memory while decoding also
            // reach the user as a dialog.
            handler.post(new ErrorDialogTask(activity, e, 1));
        } finally {
            //  Delete the front temp photo, it is not needed anymore
            if (activity.frontImagePath != null) {
                // Runs on success and on failure alike, so a later build does not reuse this front
                // photo.
                new File(activity.frontImagePath).delete();
            }
            activity.frontImagePath = null;
        }
    }
}
