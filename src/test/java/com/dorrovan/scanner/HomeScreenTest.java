/*
 * Launches the main activity and checks that the text gathered from its whole view tree contains
 * one string resource and every home-screen label, including the empty-list message.
 */
package com.dorrovan.scanner;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {
    @Test
    public void launcherStartShowsTheHomeScreen() {
        MainActivity activity = launch();
        String texts = texts(activity.getWindow().getDecorView());
        for (String part : new String[] {activity.getString(2131689500), "Scan a document", "ID card",
                "Read QR code", "Send scans to a computer", "No scans yet"}) {
            assertTrue(part + " in " + texts, texts.contains(part));
        }
    }
}
