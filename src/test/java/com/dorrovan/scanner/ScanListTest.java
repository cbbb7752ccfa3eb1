/*
 * Robolectric tests of the scan list home screen in MainActivity and its ScanHomeScreen. Most
 * tests call withScans to save three scans of two kinds at different ages. They then act through
 * visible text, row menus and dialog buttons, and check the shown text, started intents, toasts
 * and files on disk. Other tests save nothing: they fill ScanHomeScreen.scans with items built by
 * item and call refreshList, so the search, section and filter rules are checked without files.
 * Every timestamp is an offset from NOW or from local midnight.
 */
package com.dorrovan.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.scan.ScanEntry;
import app.scan.ScanHomeScreen;
import app.scan.ScanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScanListTest extends AppTest {
    /**
     * Read once when the class loads, so every scan time in these tests is an offset from the same
     * instant.
     */
    static final long NOW = System.currentTimeMillis();
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000L;

    /**
     * Seeds one scan in each of three age bands: one minute, three days and 400 days old. Two are
     * of kind "doc" and one of kind "id". refreshDocumentList runs last so the list reflects the
     * saved files before any test reads the screen.
     */
    MainActivity withScans() throws Exception {
        MainActivity activity = launch();
        saveScan(activity, "Electricity bill", "doc", NOW - 60000);
        saveScan(activity, "Aadhaar card", "id", NOW - 3 * DAY);
        saveScan(activity, "Old lease", "doc", NOW - 400 * DAY);
        activity.refreshDocumentList();
        return activity;
    }

    /**
     * Searches given this root cover the whole activity window, not only the content view.
     */
    View root(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void listShowsEveryScanNewestFirstUnderDaySections() throws Exception {
        MainActivity activity = withScans();
        String shown = screen(activity);
        assertTrue(shown, shown.contains("3 files"));
        int today = shown.indexOf("TODAY"), bill = shown.indexOf("Electricity bill");
        int week = shown.indexOf("THIS WEEK"), card = shown.indexOf("Aadhaar card");
        int older = shown.indexOf("OLDER"), lease = shown.indexOf("Old lease");
        // The chained comparisons require each header to come before its scan and each scan before
        // the next header, so newest-first order and section placement are checked in one
        // assertion.
        assertTrue(shown, today >= 0 && today < bill && bill < week && week < card && card < older && older < lease);
        // The id-kind scan's subtitle must begin with "ID card" and a one-page doc's with "1
        // page", each followed by a middle-dot separator.
        assertTrue(shown, shown.contains("ID card \u00b7 "));
        assertTrue(shown, shown.contains("1 page \u00b7 "));
    }

    @Test
    public void searchFiltersAsYouTypeAndClears() throws Exception {
        MainActivity activity = withScans();
        ScanHomeScreen home = activity.documentListAdapter;
        // Only the text is set and no search key is pressed, so filtering must happen while
        // typing; the label then reads shown count "of" total.
        home.searchInput.setText("bill");
        assertTrue(screen(activity).contains("1 of 3"));
        assertFalse(screen(activity).contains("Old lease"));
        assertEquals(View.VISIBLE, home.clearButton.getVisibility());
        home.searchInput.setText("passport");
        assertTrue(screen(activity).contains("Nothing matches \"passport\""));
        // Clearing is reached both through the "Clear search" text and through clearButton
        // directly. Each must empty the field, and afterwards the button must be GONE.
        tap(root(activity), "Clear search");
        assertEquals("", home.searchInput.getText().toString());
        assertTrue(screen(activity).contains("3 files"));
        home.searchInput.setText("lease");
        home.clearButton.performClick();
        assertEquals("", home.searchInput.getText().toString());
        assertEquals(View.GONE, home.clearButton.getVisibility());
    }

    @Test
    public void keyboardSearchKeyClosesTheKeyboard() throws Exception {
        MainActivity activity = withScans();
        EditText input = activity.documentListAdapter.searchInput;
        input.requestFocus();
        // Both the editor action and a hardware Enter key must take focus off the search field.
        input.onEditorAction(3);
        assertFalse(input.hasFocus());
        input.requestFocus();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(input.hasFocus());
    }

    @Test
    public void chipsFilterByKindOnlyWhenBothKindsExist() throws Exception {
        MainActivity activity = withScans();
        // Chip labels carry their counts (1 ID card, 2 documents, 3 in all), so these texts depend
        // on withScans seeding exactly those kinds.
        tap(root(activity), "ID cards 1");
        String shown = screen(activity);
        assertTrue(shown, shown.contains("1 of 3") && shown.contains("Aadhaar card") && !shown.contains("Old lease"));
        tap(root(activity), "Documents 2");
        shown = screen(activity);
        assertTrue(shown, shown.contains("2 of 3") && !shown.contains("Aadhaar card"));
        tap(root(activity), "All 3");
        assertTrue(screen(activity).contains("3 files"));

        // With only one kind present no "All 2" chip appears, so chips show only when both kinds
        // exist.
        MainActivity docsOnly = launch();
        saveScan(docsOnly, "Only doc", "doc", NOW);
        saveScan(docsOnly, "Second doc", "doc", NOW);
        docsOnly.refreshDocumentList();
        assertFalse(screen(docsOnly).contains("All 2"));
    }

    @Test
    public void openFromTheMenuOrARowSendsAViewerIntent() throws Exception {
        MainActivity activity = withScans();
        // This pick on the newest scan's menu must start ACTION_VIEW on a content URI of the app's
        // provider, with the space percent-encoded.
        menu(activity, 0, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.dorrovan.scanner.files/scans/Electricity%20bill.pdf", open.getData().toString());
        // The read goes through the provider's openFile, and the byte count must match the scan's
        // file on disk.
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(open.getData())) {
            assertEquals(activity.recentDocuments.get(0).file.length(), in.readAllBytes().length);
        }

        // The row is two parents above the title text. A long press opens a popup whose first item
        // is Open, and a plain click opens the scan directly.
        View row = (View) find(root(activity), "Old lease").getParent().getParent();
        row.performLongClick();
        assertEquals("Open", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        row.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("Old%20lease.pdf"));

        // checkActivities(true) makes Robolectric's startActivity throw when no activity resolves
        // the intent, so the same pick must now end in the "No PDF viewer" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(activity, 0, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No PDF viewer"));
    }

    @Test
    public void shareOffersAChooserWithThePdf() throws Exception {
        MainActivity activity = withScans();
        // The second scan, the ID card, must get a chooser that wraps an application/pdf send
        // intent, with its content URI as the stream extra.
        menu(activity, 1, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("application/pdf", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Aadhaar%20card.pdf"));
    }

    @Test
    public void renameGivesTheScanItsNewNameAndEmptyKeepsIt() throws Exception {
        MainActivity activity = withScans();
        // This entry opens a rename dialog prefilled with the current name. A name of only spaces
        // keeps the old name. "  March bill " is trimmed and renames the PDF, JSON and JPG
        // together, leaving nothing under the old name.
        menu(activity, 0, 4);
        AlertDialog dialog = (AlertDialog) dialog();
        EditText field = (EditText) find(dialog.getWindow().getDecorView(), "Electricity bill");
        assertNotNull(field);
        field.setText("   ");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen(activity).contains("Electricity bill"));

        menu(activity, 0, 4);
        dialog = (AlertDialog) dialog();
        ((EditText) find(dialog.getWindow().getDecorView(), "Electricity bill")).setText("  March bill ");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        String shown = screen(activity);
        assertTrue(shown, shown.contains("March bill") && !shown.contains("Electricity bill"));
        File dir = activity.recentDocuments.get(0).file.getParentFile();
        for (String ext : new String[] {".pdf", ".json", ".jpg"}) {
            assertTrue(new File(dir, "March bill" + ext).isFile());
            assertFalse(new File(dir, "Electricity bill" + ext).exists());
        }
    }

    @Test
    public void saveCopyToDownloadsWritesThePdfThere() throws Exception {
        MainActivity activity = withScans();
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The Downloads insert is expected to get row id 1, so the stream registered for that URI
        // captures what the activity writes. The copy must equal the PDF byte for byte and land
        // under Download/AC Scanner.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), copy);
        menu(activity, 0, 5);
        settle(activity);
        assertEquals("Saved in Downloads \u203a AC Scanner", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(activity.recentDocuments.get(0).file.toPath()), copy.toByteArray());
        assertEquals("Download/AC Scanner", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void grantedStoragePermissionCopiesTheWaitingScan() throws Exception {
        MainActivity activity = withScans();
        // pendingFileName names the scan waiting for storage permission. A granted result must
        // copy Old lease.pdf to Downloads and clear the field.
        activity.pendingFileName = "Old lease";
        activity.permissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request code comes from Robolectric's record of the launcher's request, so
        // onRequestPermissionsResult receives the code that the launcher used.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(request, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        settle(activity);
        assertEquals(null, activity.pendingFileName);
        assertEquals("Old lease.pdf", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheScan() throws Exception {
        MainActivity activity = withScans();
        ScanEntry bill = activity.recentDocuments.get(0);
        // Deleting asks for confirmation first, and the file must still exist while the dialog
        // shows. The positive button removes the PDF with its JSON and JPG and drops the count to
        // 2 files.
        menu(activity, 0, 6);
        AlertDialog dialog = (AlertDialog) dialog();
        assertTrue(dialogTexts().contains("Delete this scan?"));
        assertTrue(bill.file.exists());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(bill.file.exists() || bill.getJsonFile().exists() || bill.getJpgFile().exists());
        assertFalse(screen(activity).contains("Electricity bill"));
        assertTrue(screen(activity).contains("2 files"));
    }

    @Test
    public void savedSnackbarRenameOpensTheRenameDialog() throws Exception {
        MainActivity activity = withScans();
        // The snackbar's Rename action must open the rename dialog prefilled with the scan's name
        // and dismiss the snackbar.
        activity.showSavedSnackbar(activity.recentDocuments.get(0));
        assertTrue(screen(activity).contains("Saved \u00b7 1 page"));
        tap(root(activity), "Rename");
        assertTrue(dialogTexts().contains("Rename"));
        assertNotNull(find(dialog().getWindow().getDecorView(), "Electricity bill"));
        assertFalse(screen(activity).contains("Saved \u00b7 1 page"));
    }

    @Test
    public void searchNeedsEveryWordInNameSubtitleOrKindWords() {
        ScanHomeScreen home = launch().documentListAdapter;
        home.scans.add(item("Bank statement", "3 pages \u00b7 1 MB \u00b7 4 Dec, 10:00 AM", false, NOW));
        home.scans.add(item("PAN front", "ID card \u00b7 1 MB \u00b7 2 Jan, 9:00 AM", true, NOW));
        // Each case is a query and the expected label over two items, and every word must match
        // somewhere. "bank dec" hits only the statement's name and date, and "bank jan" matches no
        // single item. "1 mb" hits both subtitles, and "document" matches the non-ID item through
        // its kind. Case is ignored, and the loop trims outer spaces before setting searchQuery.
        String[][] cases = {{"bank dec", "1 of 2"}, {"pan", "1 of 2"}, {"document", "1 of 2"},
                {"  STATEMENT  ", "1 of 2"}, {"bank jan", "0 of 2"}, {"1 mb", "2 of 2"}};
        for (String[] c : cases) {
            home.searchQuery = c[0].trim();
            home.refreshList();
            assertEquals(c[0], c[1], home.countLabel.getText().toString());
        }
    }

    @Test
    public void daySectionsChangeAtTheirEdges() {
        ScanHomeScreen home = launch().documentListAdapter;
        // Local midnight today, so the times below sit on each section edge and one millisecond
        // before it.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        // Midnight is TODAY and a millisecond earlier is YESTERDAY. The start of yesterday is
        // still YESTERDAY and a millisecond before it is THIS WEEK, and so on down to six days
        // back. Time 0, in 1970, is OLDER.
        long[] times = {start, start - 1, start - DAY, start - DAY - 1, start - 6 * DAY, start - 6 * DAY - 1, 0};
        String[] expected = {"TODAY", "YESTERDAY", "YESTERDAY", "THIS WEEK", "THIS WEEK", null, "OLDER"};
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(start - 6 * DAY - 1);
        // Just before six days back the section depends on the calendar: THIS MONTH if that moment
        // falls in the current month, otherwise OLDER.
        expected[5] = before.get(Calendar.MONTH) == midnight.get(Calendar.MONTH) ? "THIS MONTH" : "OLDER";
        for (int i = 0; i < times.length; i++) {
            home.scans.clear();
            // Each run holds a single item, so the list text starts with its header and a newline.
            home.scans.add(item("Scan " + i, "1 page", false, times[i]));
            home.refreshList();
            assertTrue(i + " " + texts(home.scanList), texts(home.scanList).startsWith(expected[i] + "\n"));
        }
    }

    @Test
    public void filterReturnsToAllWhenAKindDisappears() {
        ScanHomeScreen home = launch().documentListAdapter;
        home.scans.add(item("Doc", "1 page", false, NOW));
        home.scans.add(item("Card", "ID card", true, NOW));
        // With one doc and one card, mode 2 shows "1 of 2". Once the card is replaced by a second
        // doc only one kind remains, so the mode must fall back to 0 and the label to "2 files".
        home.filterMode = 2;
        home.refreshList();
        assertEquals("1 of 2", home.countLabel.getText().toString());
        home.scans.remove(1);
        home.scans.add(item("Doc 2", "1 page", false, NOW));
        home.refreshList();
        assertEquals(0, home.filterMode);
        assertEquals("2 files", home.countLabel.getText().toString());
    }

    @Test
    public void twoScansWithOneTitleGetUniqueNames() throws Exception {
        MainActivity activity = launch();
        // Repeated titles get " (2)" and " (3)" suffixes in save order, and the slash, which a
        // file name cannot hold, becomes a hyphen.
        assertEquals("Receipt", saveScan(activity, "Receipt", "doc", NOW).getBaseName());
        assertEquals("Receipt (2)", saveScan(activity, "Receipt", "doc", NOW).getBaseName());
        assertEquals("Receipt (3)", saveScan(activity, "Receipt", "doc", NOW).getBaseName());
        assertEquals("a-b", saveScan(activity, "a/b", "doc", NOW).getBaseName());
    }

    /**
     * Builds a list item with no file or activity behind it; only these four fields are set.
     */
    static ScanItem item(String label, String subtitle, boolean idCard, long time) {
        ScanItem item = new ScanItem();
        item.label = label;
        item.subtitle = subtitle;
        item.isIdCard = idCard;
        item.timestamp = time;
        return item;
    }
}
