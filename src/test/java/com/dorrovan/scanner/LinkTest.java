/*
 * Drives the phone app's link to a computer end to end: each test plays the computer's part by
 * calling the link site over HTTP with its own session ids, while the app is launched and tapped
 * under Robolectric. computerCode opens a session and builds the code the phone scans, linked()
 * turns that into a linked activity, and fetchSent lists, downloads and AES-GCM-decrypts what the
 * phone uploaded, checking its name. The fields sid, pt and key are shared between these
 * computer-side helpers and the app, so key must be filled, by computerCode or directly, before
 * anything is decrypted. The remaining tests call LinkClient's parser, upload, ping and hasGot
 * directly and check the exceptions it throws.
 */
package com.dorrovan.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import app.scan.LinkClient;
import app.scan.LinkEndedException;
import app.scan.ScanEntry;
import app.scan.ServerAwayException;

import barcodeclient.BarcodeScannerClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import shared.LinkInfo;

/** Runs against the replacement site that .ci/run starts (stubs/site). */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends AppTest {
    /**
     * Every site call appends a=action, sid and pt to this query string, so it has to end with
     * '?'.
     */
    static final String SITE = "https://www.scanlink.example/scan/link_api.php?";
    /**
     * Declared before sid and pt because field initializers run in textual order and token() needs
     * this generator while those two fields are set.
     */
    final SecureRandom random = new SecureRandom();
    /**
     * JUnit builds a fresh instance for each test, so every test gets its own sid and pt; 18
     * random bytes encode to exactly 24 URL-safe characters.
     */
    final String sid = token(18);
    final String pt = token(18);
    /**
     * Filled by computerCode or by a test before use; decrypt and the link the phone stores both
     * depend on it matching the scanned code.
     */
    final byte[] key = new byte[32];

    /**
     * Encodes the given number of random bytes as URL-safe Base64 with no padding and no line
     * breaks, the form every part of a link code takes.
     */
    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** What the computer page shows: opens a session on the site and gives its code. */
    String computerCode() throws Exception {
        // A new key per code, and it must be set before the code string below is built from it.
        random.nextBytes(key);
        // Registers sid and pt on the site before the phone ever sees them.
        computer("open");
        // The fragment is ACS1 followed by sid, pt and key, separated by dots; the deep-link tests
        // reuse everything after the '#'.
        return "https://www.scanlink.example/scan/#ACS1." + sid + "." + pt + "."
                + Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The computer's side of the site; returns the answer's bytes and puts its meta header in meta[0]. */
    byte[] computer(String action, String... extra) throws Exception {
        return call(action, extra, null);
    }

    /**
     * meta may be null; when an array is given, its first slot receives the X-ACS-Meta header.
     */
    byte[] call(String action, String[] extra, String[] meta) throws Exception {
        // Extra parameters are joined with '&' and added only when present, for example the fid of
        // a fetch.
        HttpURLConnection http = (HttpURLConnection) new URL(SITE + "a=" + action + "&sid=" + sid + "&pt=" + pt
                + (extra.length > 0 ? "&" + String.join("&", extra) : "")).openConnection();
        // The request is a POST with an empty body, since all arguments travel in the query
        // string.
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(new byte[0]);
        }
        // getInputStream throws on 4xx and 5xx codes, so the error stream is read instead and a
        // failing answer still comes back as bytes.
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            // The header is read while the stream is open, before the body is consumed.
            if (meta != null) meta[0] = http.getHeaderField("X-ACS-Meta");
            return in.readAllBytes();
        }
    }

    JSONObject json(String action) throws Exception {
        return new JSONObject(new String(computer(action), StandardCharsets.UTF_8));
    }

    /**
     * Sealed data is a 12-byte IV followed by ciphertext ending in a 16-byte tag, so 40 sealed
     * bytes yield 12 bytes of plaintext; a wrong key or altered bytes make doFinal throw.
     */
    byte[] decrypt(byte[] sealed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        return cipher.doFinal(sealed, 12, sealed.length - 12);
    }

    /** The computer fetches the one file sent so far and decrypts it with the link's key. */
    byte[] fetchSent(String expectedName) throws Exception {
        // The last id in the list is the newest upload, which is why a check after a resend sees
        // the resent copy.
        JSONArray files = json("files").getJSONArray("files");
        String[] meta = new String[1];
        // Passing meta captures the encrypted description the site returns alongside the file.
        byte[] data = call("fetch", new String[] {"fid=" + files.getString(files.length() - 1)}, meta);
        // The header is URL-safe Base64 of a sealed JSON object whose name field must equal the
        // expected name.
        JSONObject info = new JSONObject(new String(decrypt(Base64.decode(meta[0], Base64.URL_SAFE)), StandardCharsets.UTF_8));
        assertEquals(expectedName, info.getString("name"));
        return decrypt(data);
    }

    /**
     * The dialog check comes before settle so that the in-progress Linking state is still on
     * screen when it is read.
     */
    MainActivity linked() throws Exception {
        MainActivity activity = launch();
        tap(activity.getWindow().getDecorView(), "Link to computer");
        // Completes the scanner request the tap left pending, and idling the main looper delivers
        // that result to the app.
        BarcodeScannerClient.pending.setResult(new I1.a_2(computerCode()));
        ShadowLooper.idleMainLooper();
        assertTrue(dialogTexts().contains("Linking\u2026"));
        settle(activity);
        return activity;
    }

    /**
     * After linking both sides must agree: the app shows and stores the link, and the site's ping
     * reports alive.
     */
    @Test
    public void linkingFromTheQrScannerPairsWithTheComputer() throws Exception {
        MainActivity activity = linked();
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Linked \u2713 New scans will download on the computer."));
        assertTrue(shown, shown.contains("Linked to computer") && shown.contains("Unlink"));
        assertTrue(LinkClient.isLinked(activity));
        assertTrue(computerPing().getBoolean("alive"));
    }

    /**
     * Asks the site whether the phone side of this session is alive.
     */
    JSONObject computerPing() throws Exception {
        return new JSONObject(new String(computer("ping"), StandardCharsets.UTF_8));
    }

    /**
     * Uses the same code as a deep link twice, once in the launching intent and once through
     * newIntent after the link is forgotten, then tries a malformed code.
     */
    @Test
    public void deepLinksLinkAtLaunchAndWhileRunning() throws Exception {
        String code = computerCode();
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("acscan://link/" + code.substring(code.indexOf('#') + 1))));
        settle(activity);
        assertTrue(screen(activity).contains("Linked to computer"));

        // Clearing the link prefs and refreshing the send state leaves the app unlinked, so the
        // second intent has to link again on its own.
        LinkClient.prefs(activity).edit().clear().commit();
        activity.refreshSendState();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("acscan://link/" + code.substring(code.indexOf('#') + 1))));
        settle(activity);
        assertTrue(screen(activity).contains("Linked to computer"));

        // A sid of "short" fails the code's format checks, so the app shows an error dialog
        // instead of linking.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("acscan://link/ACS1.short.x.y")));
        assertTrue(dialogTexts().contains("That's not a link code"));
    }

    @Test
    public void otherCodesShowTheSheetAndRefusedLinksSaySo() throws Exception {
        MainActivity activity = launch();
        tap(activity.getWindow().getDecorView(), "Link to computer");
        // Text that is not a link code leads to the sheet's message rather than a link attempt.
        BarcodeScannerClient.pending.setResult(new I1.a_2("Table 4"));
        ShadowLooper.idleMainLooper();
        assertTrue(dialogTexts().contains("This isn't a computer link code."));

        tap(activity.getWindow().getDecorView(), "Link to computer");
        // Unlike computerCode, no open call precedes this code, and the app is expected to report
        // a refusal and stay unlinked.
        random.nextBytes(key);
        BarcodeScannerClient.pending.setResult(new I1.a_2("https://scanlink.example/scan/#ACS1." + sid + "." + pt + "."
                + Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)));
        ShadowLooper.idleMainLooper();
        settle(activity);
        String says = dialogTexts();
        assertTrue(says, says.contains("Could not link") && says.contains("no longer valid"));
        assertFalse(LinkClient.isLinked(activity));
    }

    @Test
    public void aSavedScanIsSentEncryptedAndShowsOnComputerAfterThePing() throws Exception {
        MainActivity activity = linked();
        // showSavedSnackbar starts the send, and its in-progress label is checked before settle
        // lets the send finish.
        ScanEntry scan = saveScan(activity, "Invoice", "doc", System.currentTimeMillis());
        activity.showSavedSnackbar(scan);
        assertTrue(screen(activity).contains("Sending to computer\u2026"));
        settle(activity);
        assertTrue(screen(activity), screen(activity).contains("Sent \u00b7 waiting for the computer"));
        // The computer's decrypted copy must equal the saved PDF byte for byte, named after the
        // title plus .pdf.
        assertArrayEquals(Files.readAllBytes(scan.file.toPath()), fetchSent("Invoice.pdf"));
        // Pausing and resuming makes the app ping the site, which now reports the file as fetched,
        // so the status becomes On computer.
        controller.pause().resume();
        settle(activity);
        assertTrue(screen(activity), screen(activity).contains("\u2713 On computer"));

        // Sends again from the first entry's menu; fetchSent takes the newest file, so it checks
        // the resent copy.
        menu(activity, 0, 3);
        settle(activity);
        assertArrayEquals(Files.readAllBytes(scan.file.toPath()), fetchSent("Invoice.pdf"));
    }

    @Test
    public void sendingWithoutALinkAsksToLinkFirst() throws Exception {
        MainActivity activity = launch();
        saveScan(activity, "Invoice", "doc", System.currentTimeMillis());
        // Refreshing the list puts the saved scan in the first entry before its menu is opened.
        activity.refreshDocumentList();
        menu(activity, 0, 3);
        assertTrue(dialogTexts().contains("Link a computer first"));
        // Clearing pending first proves that the dialog's positive button starts a new scanner
        // request for linking.
        BarcodeScannerClient.pending = null;
        press((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(BarcodeScannerClient.pending);
    }

    @Test
    public void closedPageEndedLinkAndOtherFailuresShowTheirStates() throws Exception {
        MainActivity activity = linked();
        // After close the site reports the computer page as closed while the link itself stays,
        // and the ping on resume shows that state.
        computer("close");
        controller.pause().resume();
        settle(activity);
        assertTrue(screen(activity).contains("Computer page is closed"));
        // A scan saved while the page is closed is not sent and keeps the Not sent yet status.
        activity.showSavedSnackbar(saveScan(activity, "Lease", "doc", System.currentTimeMillis()));
        settle(activity);
        assertTrue(screen(activity), screen(activity).contains("The computer page is closed, so it wasn't sent."));
        assertTrue(screen(activity).contains("Not sent yet"));

        // After bye the next ping makes the app drop its link and show the home entry again.
        computer("bye");
        controller.pause().resume();
        settle(activity);
        assertTrue(screen(activity), screen(activity).contains("The link with the computer has ended."));
        assertTrue(screen(activity).contains("Send scans to a computer"));
        assertFalse(LinkClient.isLinked(activity));

        // Restores the link prefs by hand but points base at another path on the site, so the send
        // gets an answer the app cannot read; the key here is standard Base64, not URL-safe.
        LinkClient.prefs(activity).edit().putString("base", "https://www.scanlink.example/nowhere/")
                .putString("sid", sid).putString("pt", pt)
                .putString("key", Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        activity.showSavedSnackbar(saveScan(activity, "Deed", "doc", System.currentTimeMillis()));
        settle(activity);
        assertTrue(screen(activity), screen(activity).contains("Saved on your phone, but sending failed: Unexpected answer"));
    }

    @Test
    public void unlinkTellsTheSiteAndForgetsTheLink() throws Exception {
        MainActivity activity = linked();
        // After Unlink the app forgets the link, and the site's files answer carries gone.
        tap(activity.getWindow().getDecorView(), "Unlink");
        settle(activity);
        assertFalse(LinkClient.isLinked(activity));
        assertTrue(screen(activity).contains("Send scans to a computer"));
        assertTrue(json("files").optBoolean("gone"));
    }

    @Test
    public void parseLinkAcceptsOnlyWellFormedCodes() {
        // 32 bytes encode to 43 unpadded Base64 characters, the key length the accepted code uses.
        String key43 = Base64.encodeToString(new byte[32], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String frag = "ACS1.abcdefghijklmnop.ABCDEFGHIJKLMNOP." + key43;
        // Surrounding spaces, an upper-case scheme and host, and a page name are all accepted;
        // base comes back trimmed, lower-cased and cut to the directory.
        LinkInfo info = LinkClient.parseLink("  HTTPS://Scanlink.Example/scan/index.html#" + frag);
        assertEquals("https://scanlink.example/scan/", info.base);
        assertEquals("abcdefghijklmnop", info.sid);
        assertEquals(32, ((byte[]) info.key).length);
        // The deep-link form carries no host of its own, so its base is the fixed www form of the
        // site.
        assertEquals("https://www.scanlink.example/scan/", LinkClient.parseLink("acscan://link/" + frag).base);
        // Each of these is refused: null, plain http, another host, no fragment, an ACS2 prefix, a
        // five-character sid, a fourth dotted part, and a key one character short.
        String[] refused = {null, "http://scanlink.example/scan/#" + frag, "https://evil.example/scan/#" + frag,
                "https://scanlink.example/scan/", "https://scanlink.example/#ACS2" + frag.substring(4),
                "acscan://link/ACS1.short.ABCDEFGHIJKLMNOP." + key43, "acscan://link/" + frag + ".extra",
                "acscan://link/ACS1.abcdefghijklmnop.ABCDEFGHIJKLMNOP." + key43.substring(1)};
        for (String link : refused) assertNull(link, LinkClient.parseLink(link));
    }

    @Test
    public void largeUploadsGoInChunksThatJoinUp() throws Exception {
        MainActivity activity = linked();
        // Two million random bytes, so any mistake in how the pieces are rejoined shows up in the
        // byte comparison.
        byte[] big = new byte[2_000_000];
        random.nextBytes(big);
        String fid = LinkClient.upload(activity, big, new JSONObject().put("name", "big.pdf"));
        // On this fresh session the upload is the only file, at index 0, and upload returns its
        // id.
        assertEquals(fid, json("files").getJSONArray("files").getString(0));
        assertArrayEquals(big, fetchSent("big.pdf"));
        // Once the computer has fetched the file, the phone's ping lists its id as got.
        assertTrue(LinkClient.hasGot(LinkClient.ping(activity), fid));
    }

    @Test
    public void awayAndGoneAnswersAndHasGot() throws Exception {
        MainActivity activity = linked();
        computer("close");
        try {
            // While the page is closed, upload throws ServerAwayException and the link is kept.
            LinkClient.upload(activity, new byte[10], new JSONObject());
            throw new AssertionError("no away");
        } catch (ServerAwayException expected) {
            assertTrue(LinkClient.isLinked(activity));
        }
        // After bye, ping throws LinkEndedException and the stored link is cleared as well.
        computer("bye");
        try {
            LinkClient.ping(activity);
            throw new AssertionError("no gone");
        } catch (LinkEndedException expected) {
            assertFalse(LinkClient.isLinked(activity));
        }
        // hasGot is true only when got is an array holding the id; a plain string value counts as
        // not got.
        JSONObject ping = new JSONObject("{\"got\":[\"a\",\"b\"]}");
        assertTrue(LinkClient.hasGot(ping, "b"));
        assertFalse(LinkClient.hasGot(ping, "c"));
        assertFalse(LinkClient.hasGot(new JSONObject("{\"got\":\"b\"}"), "b"));
    }
}
