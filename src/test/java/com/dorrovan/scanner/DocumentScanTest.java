/*
 * Robolectric tests for document and ID-card scanning. Each test fakes the device (total RAM, Play
 * services version, whether a scanner activity answers the scan action), taps a home-screen action
 * and answers the scanner's launch with picture files. It then checks the saved PDF: its inflated
 * page drawing commands, object numbering and xref offsets, image sizes, and a rendering of its
 * pages by an external tool. Other tests cover the not-ready dialog, the front-then-back ID card
 * flow with its size and quality settings, and an activity recreated between the two sides.
 */
package com.dorrovan.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import app.scan.ScanEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest extends AppTest {
    static final long GB = 1024L * 1024 * 1024;

    MainActivity ready() {
        MainActivity activity = launch();
        // A device that passes every check: 4 GB RAM, Play services version 240000000 and the
        // scanner activity present.
        device(activity, 4 * GB, 240000000, true);
        return activity;
    }

    static void device(MainActivity activity, long ram, int playServices, boolean scanActivity) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = ram;
        shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ComponentName scanner = new ComponentName("com.google.android.gms",
                "com.google.android.gms.mlkit.docscan.ui.DocumentScanningActivity");
        // Package and activity are removed first, so repeated calls start from the same blank
        // state.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        shadowOf(activity.getPackageManager()).removeActivity(scanner);
        // A version of 0 stands for Play services not being installed.
        if (playServices > 0) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            gms.versionCode = playServices;
            shadowOf(activity.getPackageManager()).installPackage(gms);
        }
        if (scanActivity) {
            // The scanner activity gets the scan action with the default category, so an implicit
            // intent resolves to it.
            IntentFilter filter = new IntentFilter("com.google.android.gms.mlkit.ACTION_SCAN_DOCUMENT");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        }
    }

    /** Plays the scanner: answers its launch with these page pictures. */
    void scannerAnswers(MainActivity activity, Uri... pages) throws Exception {
        ShadowLooper.idleMainLooper();
        // The app launches the scanner through an IntentSender, so the last such request carries
        // the request code to answer.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull("the scanner was not launched", request);
        ArrayList<M1.d_2> list = new ArrayList<>();
        for (Uri page : pages) list.add(new M1.d_2(page));
        // RESULT_OK with the picture Uris under extra_scanning_result, sent to the launch's own
        // request code.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("extra_scanning_result", new M1.c(list)));
        // Lets the background PDF work and the screen updates it posts finish.
        settle(activity);
    }

    static String pdf(ScanEntry entry) throws Exception {
        // ISO-8859-1 maps each byte to one char, so string indexes equal the byte offsets used by
        // the xref and the stream lengths.
        return new String(Files.readAllBytes(entry.file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The drawing commands of every page, inflated. */
    static List<String> pageContents(String pdf) throws Exception {
        List<String> pages = new ArrayList<>();
        // Only page content streams are deflated, because images use DCTDecode, so the matches are
        // the pages in order.
        Matcher m = Pattern.compile("/FlateDecode /Length (\\d+) >>\nstream\n").matcher(pdf);
        while (m.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(pdf.substring(m.end(), m.end() + Integer.parseInt(m.group(1))).getBytes(StandardCharsets.ISO_8859_1));
            byte[] out = new byte[4096];
            // A single inflate into 4096 bytes, which is enough for these short content streams.
            pages.add(new String(out, 0, inflater.inflate(out), StandardCharsets.US_ASCII));
        }
        return pages;
    }

    @Test
    public void scanningADocumentMakesAnA4PdfWithAPagePerPicture() throws Exception {
        MainActivity activity = ready();
        tap(activity.getWindow().getDecorView(), "Scan a document");
        scannerAnswers(activity, picture(activity, "p1.jpg", 1200, 1600, Color.RED),
                picture(activity, "p2.jpg", 1600, 1200, Color.BLUE));
        assertTrue(screen(activity), screen(activity).contains("Saved \u00b7 2 pages"));
        assertTrue(screen(activity).contains("2 pages \u00b7 "));
        ScanEntry scan = activity.recentDocuments.get(0);
        assertTrue(scan.getJpgFile().isFile());
        assertEquals("doc", scan.metadata.getString("kind"));
        // Saving a scan records exactly one insert in the content resolver.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        File out = new File(activity.getCacheDir(), "shown");
        // The external pdftoppm command renders each page at 20 dpi to shown-1.png, shown-2.png
        // and so on, and the test needs it installed.
        Process p = new ProcessBuilder("pdftoppm", "-r", "20", "-png", scan.file.getPath(), out.getPath())
                .redirectErrorStream(true).start();
        assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.waitFor());
        int[] expected = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap page = BitmapFactory.decodeFile(out.getPath() + "-" + (i + 1) + ".png");
            // Both pages are portrait, even the one from the landscape picture.
            assertTrue(page.getHeight() > page.getWidth());
            int middle = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
            // A tolerance of 40 per channel absorbs JPEG loss.
            assertTrue(Integer.toHexString(middle), Math.abs(Color.red(middle) - Color.red(expected[i])) < 40
                    && Math.abs(Color.blue(middle) - Color.blue(expected[i])) < 40);
        }
    }

    @Test
    public void picturesAreFittedAndCentredOnA4() throws Exception {
        MainActivity activity = ready();
        tap(activity.getWindow().getDecorView(), "Scan a document");
        scannerAnswers(activity, picture(activity, "wide.jpg", 1600, 1200, Color.GREEN),
                picture(activity, "tall.jpg", 1000, 2000, Color.GREEN));
        List<String> pages = pageContents(pdf(activity.recentDocuments.get(0)));
        // The 1600×1200 picture fills the width of 595.28, giving a height of 595.28 × 0.75 =
        // 446.46, centred at (841.89 − 446.46) / 2 = 197.72. The 1000×2000 picture fills the
        // height of 841.89, giving a width of 420.94, centred at (595.28 − 420.94) / 2 = 87.17.
        assertEquals("q 595.28 0 0 446.46 0.00 197.72 cm /Im0 Do Q\n", pages.get(0));
        assertEquals("q 420.94 0 0 841.89 87.17 0.00 cm /Im1 Do Q\n", pages.get(1));
    }

    @Test
    public void thePdfHasItsPagesImagesAndACorrectXref() throws Exception {
        MainActivity activity = ready();
        tap(activity.getWindow().getDecorView(), "Scan a document");
        scannerAnswers(activity, picture(activity, "a.jpg", 800, 600, Color.GRAY),
                picture(activity, "b.jpg", 600, 800, Color.GRAY), picture(activity, "c.jpg", 500, 500, Color.GRAY));
        String pdf = pdf(activity.recentDocuments.get(0));
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("/Type /Pages /Kids [7 0 R 9 0 R 11 0 R] /Count 3"));
        assertTrue(pdf.contains("/Width 800 /Height 600") && pdf.contains("/Width 600 /Height 800")
                && pdf.contains("/Width 500 /Height 500"));
        // The default title follows the byte order mark in UTF-16BE hex.
        assertTrue(pdf.contains("/Title <FEFF005300630061006E"));
        Matcher start = Pattern.compile("startxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
        assertTrue(start.find());
        int xref = Integer.parseInt(start.group(1));
        assertTrue(pdf.startsWith("xref\n0 13\n", xref));
        Matcher rows = Pattern.compile("(\\d{10}) 00000 n \n").matcher(pdf.substring(xref));
        for (int object = 1; object < 13; object++) {
            assertTrue(rows.find());
            // Each in-use row's offset must land exactly on its "N 0 obj" line. The free row 0
            // ends in "f" and does not match the pattern.
            assertTrue(object + "", pdf.startsWith(object + " 0 obj\n", Integer.parseInt(rows.group(1))));
        }
    }

    @Test
    public void eachFailingCheckSaysTheScannerIsNotReady() {
        // Each row is RAM, Play services version, scanner present and expected text, and fails one
        // check: 1 GB of RAM, Play services missing, version 233899999, or no scanner activity.
        Object[][] devices = {{GB, 240000000, true, "RAM is below"}, {4 * GB, 0, false, "version of the Google Play"},
                {4 * GB, 233899999, true, "version of the Google Play"}, {4 * GB, 240000000, false, "version of the Google Play"}};
        for (Object[] d : devices) {
            MainActivity activity = launch();
            device(activity, (Long) d[0], (Integer) d[1], (Boolean) d[2]);
            tap(activity.getWindow().getDecorView(), "Scan a document");
            ShadowLooper.idleMainLooper();
            String says = dialogTexts();
            assertTrue(says, says.contains("Scanner not ready") && says.contains((String) d[3]));
            // Closed inside the loop so each launch starts fresh, and nulled so @After does not
            // close it twice.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Taps ID card, confirms the front prompt, answers with a landscape front and returns the
     * prompt for the back.
     */
    AlertDialog idFront(MainActivity activity, int color) throws Exception {
        tap(activity.getWindow().getDecorView(), "ID card");
        assertTrue(dialogTexts().contains("Scan the FRONT of the card"));
        press((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        scannerAnswers(activity, picture(activity, "front.jpg", 1500, 1000, color));
        assertTrue(dialogTexts().contains("Now turn the card over"));
        return (AlertDialog) dialog();
    }

    @Test
    public void idCardPutsBothSidesOnOneA4PageAtCardSize() throws Exception {
        MainActivity activity = ready();
        press(idFront(activity, Color.RED), AlertDialog.BUTTON_POSITIVE);
        scannerAnswers(activity, picture(activity, "back.jpg", 1000, 1500, Color.BLUE));
        ScanEntry card = activity.recentDocuments.get(0);
        assertEquals("id", card.metadata.getString("kind"));
        assertTrue(screen(activity), screen(activity).contains("Saved \u00b7 ID card"));
        // The front's 229.61×153.07 box is centred across the page at (595.28 − 229.61) / 2 =
        // 182.83. The portrait back uses the box turned to 153.07×229.61, centred at (595.28 −
        // 153.07) / 2 = 221.10, lower on the page.
        assertEquals("q 229.61 0 0 153.07 182.83 626.46 cm /Im0 Do Q\n"
                + "q 153.07 0 0 229.61 221.10 357.17 cm /Im1 Do Q\n", pageContents(pdf(card)).get(0));
        // The stored front path is cleared once the card is saved.
        assertEquals(null, activity.frontImagePath);
    }

    @Test
    public void biggerIdSizeScalesTheCardBox() throws Exception {
        MainActivity activity = ready();
        // commit writes synchronously, so the next scan reads the setting.
        activity.getSettings().edit().putString("idsize", "big").commit();
        // The neutral button on the back prompt saves the card with only its front.
        press(idFront(activity, Color.RED), AlertDialog.BUTTON_NEUTRAL);
        settle(activity);
        // The big box is 1.45 times the standard one, 332.93×221.95, centred at (595.28 − 332.93)
        // / 2 = 131.17.
        assertEquals("q 332.93 0 0 221.95 131.17 557.57 cm /Im0 Do Q\n",
                pageContents(pdf(activity.recentDocuments.get(0))).get(0));
    }

    @Test
    public void emptyBackScanOffersFrontOnlyAgainOrDiscard() throws Exception {
        MainActivity activity = ready();
        press(idFront(activity, Color.RED), AlertDialog.BUTTON_POSITIVE);
        // An empty answer stands for a back scan with no pages.
        scannerAnswers(activity);
        assertTrue(dialogTexts(), dialogTexts().contains("Back side not scanned"));
        AlertDialog offer = (AlertDialog) dialog();
        assertEquals("Scan back again", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Positive keeps the front only, so the page has a single drawing line.
        press(offer, AlertDialog.BUTTON_POSITIVE);
        settle(activity);
        assertEquals(1, pageContents(pdf(activity.recentDocuments.get(0))).get(0).split("\n").length);
        assertEquals("id", activity.recentDocuments.get(0).metadata.getString("kind"));
    }

    @Test
    public void highQualitySettingMakesBiggerPictures() throws Exception {
        for (boolean high : new boolean[] {false, true}) {
            MainActivity activity = ready();
            activity.getSettings().edit().putBoolean("high", high).commit();
            tap(activity.getWindow().getDecorView(), "Scan a document");
            scannerAnswers(activity, picture(activity, "big.jpg", 3000, 2000, Color.GRAY));
            String pdf = pdf(activity.recentDocuments.get(0));
            // The 3000×2000 picture's long side becomes 2480 or 1754, and the short side keeps the
            // ratio: 2480 × 2/3 = 1653 and 1754 × 2/3 = 1169.
            assertTrue(pdf, pdf.contains(high ? "/Width 2480 /Height 1653" : "/Width 1754 /Height 1169"));
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void recreatedActivityKeepsTheScanModeAndFrontPhoto() throws Exception {
        MainActivity activity = ready();
        press(idFront(activity, Color.RED), AlertDialog.BUTTON_POSITIVE);
        String front = activity.frontImagePath;
        // The rebuilt activity must restore the back-side mode and the front photo's path.
        activity = controller.recreate().get();
        assertEquals("back", activity.scanMode);
        assertEquals(front, activity.frontImagePath);
        // The answer goes to the first request code, as if the scanner launched before recreation
        // had replied.
        shadowOf(activity).callOnActivityResult(ui.BaseActivity.FIRST_REQUEST, Activity.RESULT_OK, new Intent().putExtra(
                "extra_scanning_result", new M1.c(List.of(new M1.d_2(picture(activity, "back.jpg", 900, 600, Color.BLUE))))));
        settle(activity);
        // Two drawing lines show that the restored front and the new back share one page.
        assertEquals(2, pageContents(pdf(activity.recentDocuments.get(0))).get(0).split("\n").length);
    }
}
