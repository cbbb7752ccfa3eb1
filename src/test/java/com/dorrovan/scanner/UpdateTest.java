/*
 * Robolectric tests of the in-app update flow against a local site whose folder comes from the
 * site.dir system property. offer writes update.json and a 300,000-byte APK there. takeOfferDown
 * removes the JSON after each test, so a launch finds no offer unless the test writes one. Tests
 * launch MainActivity and call settle. They then drive the offer, download, install and settings
 * dialogs by their buttons and check stored preferences, started intents and the update APK file.
 */
package com.dorrovan.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.scan.ScanHelpers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** Runs against the replacement site that .ci/run starts; the offered version is placed in its www folder. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {
    static final File WWW = new File(System.getProperty("site.dir"), "www");
    static final long HOUR = 3600000L;

    /**
     * The notes mix "-", "*" and "•" bullets around a blank line to check that they are
     * reformatted. The size 300000 matches the APK written. The file argument lets a test point
     * url at a name that does not exist.
     */
    static void offer(int versionCode, int required, String file) throws Exception {
        WWW.mkdirs();
        Files.write(new File(WWW, "app-1.4.0.apk").toPath(), new byte[300000]);
        Files.writeString(new File(WWW, "update.json").toPath(), "{\"version\":\"1.4.0\",\"versionCode\":" + versionCode
                + ",\"requiredVersion\":" + required + ",\"notes\":\"- Faster scans\\n\\n* Sharper PDFs\\n\u2022 Fixes\","
                + "\"size\":300000,\"url\":\"" + file + "\"}");
    }

    @After
    public void takeOfferDown() {
        // The APK stays in place; with no update.json the check gives "Couldn't check", as the
        // offer test shows.
        new File(WWW, "update.json").delete();
    }

    /**
     * The checking dialog must be showing before the second settle lets the result arrive.
     */
    MainActivity checkedByUser() throws Exception {
        MainActivity activity = launch();
        settle(activity);
        activity.checkForUpdates(true);
        assertTrue(dialogTexts().contains("Checking for updates\u2026"));
        settle(activity);
        return activity;
    }

    @Test
    public void settingsShowAndStoreTheChoices() {
        MainActivity activity = launch();
        // commit writes synchronously, so the dialog built next reads downloads off and high on;
        // no idsize is stored, so real size is selected.
        activity.getSettings().edit().putBoolean("downloads", false).putBoolean("high", true).commit();
        findByDescription(activity.getWindow().getDecorView(), "Settings").performClick();
        AlertDialog dialog = (AlertDialog) dialog();
        View form = dialog.getWindow().getDecorView();
        assertFalse(((CheckBox) find(form, "Also save each PDF in Downloads \u203a AC Scanner")).isChecked());
        assertTrue(((RadioButton) find(form, "High \u2014 sharper, bigger files")).isChecked());
        assertTrue(((RadioButton) find(form, "Real size (85.6 \u00d7 54 mm), like a photocopy")).isChecked());
        ((RadioButton) find(form, "Bigger, easier to read")).setChecked(true);
        ((CheckBox) find(form, "Also save each PDF in Downloads \u203a AC Scanner")).setChecked(true);
        // Negative discards the edits, so idsize still reads as its default. Positive then stores
        // big, turns downloads on and keeps high.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("real", activity.getSettings().getString("idsize", "real"));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("big", activity.getSettings().getString("idsize", "real"));
        assertTrue(activity.getSettings().getBoolean("downloads", false));
        assertTrue(activity.getSettings().getBoolean("high", false));
    }

    @Test
    public void checkForUpdatesShowsTheOfferUpToDateOrCouldNotCheck() throws Exception {
        MainActivity activity = launch();
        settle(activity);
        // Offered code 110 gets the offer dialog and 108 gets "You're up to date", so the
        // installed code lies between them.
        offer(110, 0, "app-1.4.0.apk");
        findByDescription(activity.getWindow().getDecorView(), "Settings").performClick();
        tap(dialog().getWindow().getDecorView(), "Check for updates");
        settle(activity);
        String says = dialogTexts();
        // 300000 bytes show as 300 kB, and all three kinds of note bullet become •.
        assertTrue(says, says.contains("Version 1.4.0 is ready (you have 1.3.0).\n\nWhat's new:\n\u2022 Faster scans\n"
                + "\u2022 Sharper PDFs\n\u2022 Fixes\n\n300 kB download."));
        assertTrue(says.contains("Later") && says.contains("Skip this version"));

        offer(108, 0, "app-1.4.0.apk");
        dialog().dismiss();
        checkedByUser();
        assertTrue(dialogTexts().contains("You're up to date"));
        takeOfferDown();
        checkedByUser();
        assertTrue(dialogTexts().contains("Couldn't check"));
    }

    @Test
    public void automaticChecksAreThrottledExceptForRequiredUpdates() throws Exception {
        MainActivity activity = launch();
        settle(activity);
        android.content.SharedPreferences prefs = activity.getSettings();
        // Each case is hours since the last check, the stored required version, and whether a
        // check starts. A check 2 hours ago is throttled and one 4 hours ago runs. A check 2 hours
        // ago still runs when required version 110 is stored.
        long[][] cases = {{2 * HOUR, 0, 0}, {4 * HOUR, 0, 1}, {2 * HOUR, 110, 1}};
        for (long[] c : cases) {
            prefs.edit().putLong("upd_checked", System.currentTimeMillis() - c[0]).putInt("upd_required", (int) c[1]).commit();
            activity.checkForUpdates(false);
            assertEquals(c[0] + " " + c[1], c[2] == 1, activity.updateCheckRunning);
            settle(activity);
        }
        // With updateReady set, even a user check must leave updateCheckRunning false.
        activity.updateCheckRunning = true;
        activity.checkForUpdates(true);
        activity.updateCheckRunning = false;
        activity.updateReady = true;
        activity.checkForUpdates(true);
        assertFalse(activity.updateCheckRunning);
    }

    @Test
    public void skipStopsTheAutomaticDialogAndLaterJustCloses() throws Exception {
        offer(110, 0, "app-1.4.0.apk");
        MainActivity activity = launch();
        settle(activity);
        AlertDialog offer = (AlertDialog) dialog();
        assertTrue(dialogTexts().contains("Update available"));
        // Negative (Later) only closes the dialog and clears updateReady.
        press(offer, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());
        assertFalse(activity.updateReady);
        // Resetting upd_checked to 0 lifts the time throttle, so the missing dialog later can come
        // only from the skip.
        activity.getSettings().edit().putLong("upd_checked", 0).commit();
        activity.checkForUpdates(false);
        settle(activity);
        // Neutral (Skip this version) stores 110 in upd_skip. After that an automatic check opens
        // no new dialog, but a user check still offers the update.
        press((AlertDialog) dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(110, activity.getSettings().getInt("upd_skip", 0));
        activity.getSettings().edit().putLong("upd_checked", 0).commit();
        AlertDialog last = (AlertDialog) dialog();
        activity.checkForUpdates(false);
        settle(activity);
        assertTrue(last == dialog());
        activity.checkForUpdates(true);
        settle(activity);
        assertTrue(dialogTexts().contains("Update available"));
    }

    @Test
    public void updateNowDownloadsAndHandsTheFileToTheInstaller() throws Exception {
        offer(110, 0, "app-1.4.0.apk");
        // Install requests are allowed here, so the positive button leads straight to the
        // installer rather than the permission step.
        shadowOf(launchedPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = launch();
        settle(activity);
        press((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        View download = dialog().getWindow().getDecorView();
        assertTrue(texts(download).contains("Downloading version 1.4.0\u2026"));
        settle(activity);
        // After settle the progress reads 100% with both sizes. The APK is handed over through the
        // provider's cache root as update.apk, 300000 bytes long.
        assertTrue(texts(download), texts(download).contains("100%  \u00b7  300 kB of 300 kB"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dorrovan.scanner.files/cache/update.apk", install.getDataString());
        assertEquals(300000, ScanHelpers.updateApkFile(activity).length());
    }

    android.content.pm.PackageManager launchedPackageManager() {
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
    }

    @Test
    public void withoutInstallPermissionSettingsComeFirstThenItInstalls() throws Exception {
        offer(110, 0, "app-1.4.0.apk");
        shadowOf(launchedPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity activity = launch();
        settle(activity);
        press((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        settle(activity);
        assertTrue(dialogTexts().contains("One-time permission"));
        press((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(launchedPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming stands for returning from the settings screen. With permission now
        // granted, the install must start and installPending must be cleared.
        controller.pause().resume();
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        assertFalse(activity.installPending);
    }

    @Test
    public void cancelStopsTheDownloadAndKeepsNoFile() throws Exception {
        offer(110, 0, "app-1.4.0.apk");
        MainActivity activity = launch();
        settle(activity);
        // The latch keeps a task busy on networkExecutor until cancel has been pressed. Once it is
        // released and settled, the cancelled download must leave neither update.apk nor its .part
        // file and must start no install.
        CountDownLatch hold = new CountDownLatch(1);
        activity.networkExecutor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        press((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog download = (AlertDialog) dialog();
        press(download, AlertDialog.BUTTON_NEGATIVE);
        hold.countDown();
        settle(activity);
        assertFalse(download.isShowing());
        assertTrue(download == dialog());
        File apk = ScanHelpers.updateApkFile(activity);
        assertFalse(apk.exists() || new File(apk.getPath() + ".part").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadSaysWhyAndOffersTryAgain() throws Exception {
        // missing.apk does not exist on the site, so the download fails with 404, which the dialog
        // quotes. Its positive button retries, and a new failure dialog appears.
        offer(110, 0, "missing.apk");
        MainActivity activity = launch();
        settle(activity);
        press((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        settle(activity);
        assertTrue(dialogTexts(), dialogTexts().contains("The download failed (404)."));
        AlertDialog failed = (AlertDialog) dialog();
        press(failed, AlertDialog.BUTTON_POSITIVE);
        settle(activity);
        assertTrue(dialog() != failed && dialogTexts().contains("Download failed"));
    }

    @Test
    public void aRequiredUpdateCannotBePutOffAndCloseFinishesTheApp() throws Exception {
        // requiredVersion equal to the offered 110 makes the update required: Later and Skip are
        // hidden, Back keeps the dialog up and 110 is stored in upd_required. After the download
        // fails, negative on the failure dialog finishes the activity.
        offer(110, 110, "missing.apk");
        MainActivity activity = launch();
        settle(activity);
        AlertDialog offer = (AlertDialog) dialog();
        assertTrue(dialogTexts().contains("This update is needed to keep using AC Scanner."));
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        offer.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(offer.isShowing());
        assertEquals(110, activity.getSettings().getInt("upd_required", 0));
        press(offer, AlertDialog.BUTTON_POSITIVE);
        settle(activity);
        press((AlertDialog) dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
