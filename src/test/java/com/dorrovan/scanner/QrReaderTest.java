/*
 * Tests the QR reader path: read() taps the home entry, completes the pending scanner request with
 * a text and returns the sheet the app shows. The UI tests tap the sheet's buttons and inspect the
 * started intents, the clipboard and toasts through Robolectric shadows. The last three tests call
 * ScanHelpers.parseScanCode directly and check the type, value, details, link and warnings it
 * returns for each kind of code.
 */
package com.dorrovan.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.scan.ScanHelpers;

import barcodeclient.BarcodeScannerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import util.ScanResult;

@RunWith(RobolectricTestRunner.class)
public class QrReaderTest extends AppTest {
    /** Taps "Read QR code" and plays the camera reading this text. */
    Dialog read(MainActivity activity, String code) {
        // The tap leaves a scanner request pending; completing it and idling the main looper lets
        // the app build its sheet before dialog() is read.
        tap(activity.getWindow().getDecorView(), "Read QR code");
        BarcodeScannerClient.pending.setResult(new I1.a_2(code));
        ShadowLooper.idleMainLooper();
        return dialog();
    }

    @Test
    public void readingACodeShowsWhatItSays() {
        MainActivity activity = launch();
        Dialog sheet = read(activity, "https://example.org/menu");
        assertTrue(sheet.isShowing());
        String shown = texts(sheet.getWindow().getDecorView());
        // The sheet labels the type, shows the full text, offers three actions and warns to check
        // the address.
        for (String part : new String[] {"WEB LINK", "https://example.org/menu", "Open in browser", "Copy link",
                "Share", "Check the address before you open it."}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        tap(sheet.getWindow().getDecorView(), "Open in browser");
        // Open in browser must start a browsable VIEW intent for exactly the text that was read,
        // and then close the sheet.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.org/menu", open.getDataString());
        assertFalse(sheet.isShowing());

        // A code read in capitals still opens with a lower-case https scheme.
        sheet = read(activity, "HTTPS://SHOP.EXAMPLE/ITEM/77");
        tap(sheet.getWindow().getDecorView(), "Open in browser");
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void copyShareAndCloseActOnTheSheet() {
        MainActivity activity = launch();
        // The backslash escapes the semicolon inside the name, so the network name reads Cafe;Net.
        Dialog sheet = read(activity, "WIFI:T:WPA;S:Cafe\\;Net;P:pa55;;");
        View view = sheet.getWindow().getDecorView();
        tap(view, "Copy network name");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Cafe;Net", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        tap(view, "Share");
        // Share starts a chooser, and the wrapped intent's text gives the name and the password on
        // two lines.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Wi-Fi: Cafe;Net\nPassword: pa55",
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        // The close control is found by its content description, since it has no text.
        View close = findByDescription(view, "Close");
        close.performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void upiOpensThePayWithChooserAndToastsWithoutApps() {
        MainActivity activity = launch();
        // A payment code opens a chooser titled Pay with instead of a single app.
        Dialog sheet = read(activity, "upi://pay?pa=shop@bank&pn=Corner%20Shop&am=120&tn=Tea");
        tap(sheet.getWindow().getDecorView(), "Pay with a UPI app");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pay with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no app
        // resolves an intent, so Call has to fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        sheet = read(activity, "tel:+441234567");
        tap(sheet.getWindow().getDecorView(), "Call");
        assertEquals("No app on this phone can open it. Use Copy instead.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingCodeReaderSaysItIsNotReady() {
        MainActivity activity = launch();
        tap(activity.getWindow().getDecorView(), "Read QR code");
        // A failed scanner request makes the app show its not-ready dialog with the error message
        // in brackets.
        BarcodeScannerClient.pending.setException(new Exception("Waiting for the module"));
        ShadowLooper.idleMainLooper();
        String says = dialogTexts();
        assertTrue(says, says.contains("Code reader not ready") && says.contains("(Waiting for the module)"));
    }

    @Test
    public void linksAndWifiCodes() {
        // Surrounding spaces are trimmed; plain http gives one warning while https gives none, and
        // a space in the host turns the code into plain text.
        ScanResult link = ScanHelpers.parseScanCode(" http://shop.example/a?b=1 ");
        assertEquals("link", link.type);
        assertEquals("http://shop.example/a?b=1", link.link);
        assertEquals(1, link.warnings.size());
        assertTrue(ScanHelpers.parseScanCode("HTTPS://EXAMPLE.ORG").warnings.isEmpty());
        assertEquals("text", ScanHelpers.parseScanCode("https://has space.example").type);

        // nopass becomes Security Open and Password None, with one warning and no link to open.
        ScanResult wifi = ScanHelpers.parseScanCode("WIFI:S:Home;T:nopass;;");
        assertEquals("wifi", wifi.type);
        assertEquals("Home", wifi.value);
        assertEquals("None", wifi.details.get("Password"));
        assertEquals("Open", wifi.details.get("Security"));
        assertEquals(1, wifi.warnings.size());
        assertNull(wifi.link);
    }

    @Test
    public void phoneMessageAndContactCodes() {
        ScanResult phone = ScanHelpers.parseScanCode("TEL:+91 98765 43210");
        assertEquals("phone", phone.type);
        // TEL: in capitals becomes a lower-case tel: link, and the number keeps its spaces.
        assertEquals("tel:+91 98765 43210", phone.link);

        // SMSTO splits at its second colon into number and message; the sms: form takes body from
        // the query, percent-decoded, and links as smsto:.
        ScanResult sms = ScanHelpers.parseScanCode("SMSTO:+123:On my way");
        assertEquals("sms", sms.type);
        assertEquals("+123", sms.value);
        assertEquals("On my way", sms.details.get("Message"));
        ScanResult sms2 = ScanHelpers.parseScanCode("sms:+456?body=Hi%20there");
        assertEquals("+456", sms2.value);
        assertEquals("Hi there", sms2.details.get("Message"));
        assertEquals("smsto:+456", sms2.link);

        // In the vCard, FN gives the name, TEL with a TYPE parameter still gives Phone and ORG
        // gives Company; in the MECARD the comma in N becomes a space, with the order kept.
        ScanResult card = ScanHelpers.parseScanCode("BEGIN:VCARD\nVERSION:3.0\nFN:Asha Rao\nTEL;TYPE=CELL:+9111\n"
                + "EMAIL:asha@example.org\nORG:Acme\nEND:VCARD");
        assertEquals("contact", card.type);
        assertEquals("Asha Rao", card.value);
        assertEquals("+9111", card.details.get("Phone"));
        assertEquals("Acme", card.details.get("Company"));
        ScanResult mecard = ScanHelpers.parseScanCode("MECARD:N:Rao,Asha;TEL:555;EMAIL:a@b.c;;");
        assertEquals("Rao Asha", mecard.value);
        assertEquals("a@b.c", mecard.details.get("Email"));
    }

    @Test
    public void paymentProductAndTextCodes() {
        // pa is the value, pn is decoded into To, am is shown with a rupee sign as Amount and tn
        // as Note; this full code has one warning, while a code with only pa has none.
        ScanResult upi = ScanHelpers.parseScanCode("upi://pay?pa=shop@bank&pn=Corner%20Shop&am=120&tn=Tea");
        assertEquals("upi", upi.type);
        assertEquals("shop@bank", upi.value);
        assertEquals("Corner Shop", upi.details.get("To"));
        assertEquals("\u20b9 120", upi.details.get("Amount"));
        assertEquals("Tea", upi.details.get("Note"));
        assertEquals(1, upi.warnings.size());
        assertTrue(ScanHelpers.parseScanCode("upi://pay?pa=a@b").warnings.isEmpty());

        // Thirteen digits read as EAN-13 and eight digits as a product, while seven digits fall
        // back to text.
        assertEquals("EAN-13", ScanHelpers.parseScanCode("8901234567890").details.get("Format"));
        assertEquals("product", ScanHelpers.parseScanCode("12345678").type);
        assertEquals("text", ScanHelpers.parseScanCode("1234567").type);
        // null is treated as empty text whose main action is Copy text.
        ScanResult text = ScanHelpers.parseScanCode(null);
        assertEquals("text", text.type);
        assertEquals("", text.value);
        assertEquals("Copy text", text.primaryLabel);
    }
}
