/*
 * Sends help messages from the settings tab, once as plain text and once with a screenshot. On
 * success the screen must close back to the main activity. When the server is unreachable it must
 * stay open and keep the typed text. The first test captures standard output to see what the
 * backend printed for each message.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galveto.backend.BackendServer;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void helpIsSentWithAndWithoutAScreenshotAndTheScreenCloses() throws Exception {
        Phone phone = new Phone().signUp("2025550123", "Ana Maria Lopez").swipe("viewpager", 2);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer so the printed help lines can be matched, and
        // the finally block restores it even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            phone.tap("txtHelp").type("edtMessage", "No sound").tap("btnSend").waitMs(1500);
            assertEquals(MainActivity.class, phone.current().getClass());
            assertEquals("Thank you, your message was sent", ShadowToast.getTextOfLatestToast());

            // Attaching the screenshot goes through a dialog whose positive button, button1, must
            // be tapped before sending.
            phone.tap("txtHelp").type("edtMessage", "See the picture").tap("linearAddSS").tap("button1").waitMs(500);
            phone.tap("btnSend").waitMs(1500);
            assertEquals(MainActivity.class, phone.current().getClass());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Help from +12025550123: No sound\n"));
        // Only the start of the screenshot line is matched, and the rest of it is left unchecked.
        assertTrue(printed.toString().contains("Help from +12025550123: See the picture (with a file of "));
    }

    @Test
    public void aMessageThatFailsToSendStaysOnTheScreen() throws Exception {
        Phone phone = new Phone().signUp("2025550123", "Ana Maria Lopez").swipe("viewpager", 2);
        // With the backend stopped, the send fails, so the screen stays open and shows the service
        // error toast.
        BackendServer.stop();
        phone.tap("txtHelp").type("edtMessage", "No sound").tap("btnSend").waitMs(1500);
        assertEquals(HelpActivity.class, phone.current().getClass());
        assertEquals("No sound", phone.text("edtMessage"));
        assertEquals("Service error, please try again", ShadowToast.getTextOfLatestToast());
    }
}
