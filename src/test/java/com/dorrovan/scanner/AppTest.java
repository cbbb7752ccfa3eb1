/*
 * Base for Robolectric tests that start MainActivity from a launcher intent and drive it as a user
 * would. Helpers wait for the two worker executors and the main looper, make picture files and
 * saved scans, find and click views by text or content description, press dialog buttons and
 * gather the visible texts that assertions read. The controller holds the running activity so the
 * @After method can close it, and a subclass that closes it itself sets it to null. The class
 * config installs the NoPdfRenderer shadow.
 */
package com.dorrovan.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.scan.PageImage;
import app.scan.PagePlacement;
import app.scan.ScanEntry;
import app.scan.ScanHelpers;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import pdf.PdfDocument;
import java.util.concurrent.TimeUnit;

/** Starts MainActivity as the launcher does and reads what it shows. */
@Config(shadows = NoPdfRenderer.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected MainActivity launch(Intent intent) {
        // An explicit component makes the intent resolve to MainActivity without a lookup.
        intent.setClassName("com.dorrovan.scanner", MainActivity.class.getName());
        // setup drives the activity through create, start and resume, so its views exist on
        // return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** Waits for the app's two worker threads, then runs what they posted to the main thread. */
    protected void settle(MainActivity activity) throws Exception {
        // Three rounds, because work posted to the main thread can queue more worker tasks, which
        // post back again.
        for (int i = 0; i < 3; i++) {
            drain(activity.backgroundExecutor);
            drain(activity.networkExecutor);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void drain(ExecutorService executor) throws Exception {
        // Returns once an empty task queued after the earlier ones has run, and throws a
        // TimeoutException after 60 seconds.
        executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
    }

    /** A picture file of the given size and colour, as a scanner would hand it over. */
    protected static Uri picture(MainActivity activity, String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single flat colour lets a test check any rendered pixel, such as the centre one.
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** A saved scan made through the app's own store, created at the given time. */
    protected static ScanEntry saveScan(MainActivity activity, String title, String kind, long created) throws Exception {
        // Level 9 deflate, one 40×60 blue image, one page.
        PdfDocument pdf = new PdfDocument(9);
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        pdf.images.add(new PageImage(ScanHelpers.bitmapToJpeg(bitmap, 80), 40, 60));
        ArrayList<PagePlacement> page = new ArrayList<>();
        page.add(new PagePlacement(0, 100, 100, 200, 300));
        pdf.pages.add(page);
        File made = new File(activity.getCacheDir(), "made.pdf");
        pdf.save(made);
        // The scan is stored through the app, then its sidecar JSON is rewritten with the chosen
        // created time so tests can order scans by date.
        ScanEntry entry = ScanHelpers.saveScan(activity, made, title, 1, kind, bitmap);
        entry.metadata.put("created", created);
        Files.write(entry.getJsonFile().toPath(), entry.metadata.toString().getBytes());
        // The metadata is parsed fresh from the written text, so the returned entry holds a new
        // JSONObject.
        return new ScanEntry(entry.file, new JSONObject(entry.metadata.toString()));
    }

    /** The first view under root showing exactly this text. */
    protected static View find(View root, String text) {
        // Depth-first and pre-order with an exact full-text match. Unlike collect, it also finds
        // invisible views.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a row's menu with its more button and picks an item. */
    protected static void menu(MainActivity activity, int row, int item) {
        String name = activity.recentDocuments.get(row).getBaseName();
        // The more button is found by the description "More options for <base name>".
        findByDescription(activity.getWindow().getDecorView(), "More options for " + name).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem choice = popup.getMenu().findItem(item);
        // Calls the popup's listener directly, as if the item had been tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(choice);
        ShadowLooper.idleMainLooper();
    }

    protected static View findByDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Returns the first match and throws IndexOutOfBoundsException when there is none.
        return found.get(0);
    }

    /** Clicks the view showing this text, or its nearest clickable parent. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        // The error lists every visible text, so a failure shows what the screen held.
        if (view == null) throw new AssertionError("No \"" + text + "\" in\n" + texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    protected static void press(android.app.AlertDialog dialog, int which) {
        // Idling the main looper afterwards lets the dialog's posted click handling run.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String screen(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static Dialog dialog() {
        // The most recently shown dialog, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses such as Button count as TextViews too.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    @After
    public void closeActivity() {
        // Tears down in lifecycle order. It is skipped when a test has already done this and
        // cleared the controller.
        if (controller != null) controller.pause().stop().destroy();
    }
}
