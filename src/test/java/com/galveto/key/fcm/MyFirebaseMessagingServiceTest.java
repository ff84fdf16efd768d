/*
 * Feeds the messaging service a push token and push messages through Phone, then checks what the
 * app cached, what it sent the backend and where the resulting notification leads. The first test
 * signs up with one contact who is a user, so a session id exists. The second skips sign-up and
 * then sets a cached token, which moves the tap target from the main screen to profile completion.
 */
package com.galveto.key.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.activities.MainActivity;
import com.galveto.key.activities.ProfileCompleteActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.host.Peer;
import com.galveto.key.utility.CacheUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * A complete push body; its sid becomes the message_session_id extra of the intent the
     * notification opens.
     */
    private static String message(String sid) {
        return "{\"title\":\"Bob\",\"message\":\"Hi\",\"sid\":\"" + sid + "\"}";
    }

    private Intent tapTarget(Phone phone) {
        // The intent saved in the latest notification's PendingIntent, read through Robolectric's
        // shadow without sending it.
        return shadowOf(phone.notification().contentIntent).getSavedIntent();
    }

    @Test
    public void tokenIsSentAndAPushOpensTheMainScreenOnItsChat() throws Exception {
        // Registering the number first makes the address-book contact a user, so sign-up stores a
        // ContactModel with a session.
        new Peer("+12025550188");
        Phone phone = new Phone();
        phone.contacts.addContact("Bob Stone", "+12025550188");
        phone.signUp("2025550123", "Ana Maria Lopez");
        String sid = Realm.getDefaultInstance().where(ContactModel.class).findFirst().getSessionId();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The app prints the server's reply to standard output; it is captured here and restored
        // in the finally block even if the wait throws.
        System.setOut(new PrintStream(printed, true));
        try {
            phone.pushToken("push-token-1").waitMs(1000);
        } finally {
            System.setOut(out);
        }
        assertEquals("push-token-1", CacheUtility.getPushToken(phone.app));
        assertTrue(printed.toString().contains("/users/notification/ serverResponse = {\"error\":{\"status\":false"));

        phone.pushMessage(message(sid)).tapNotification().waitMs(500);
        assertEquals(ChatActivity.class, phone.current().getClass());
        assertEquals(sid, phone.current().getIntent().getStringExtra("message_session_id"));
    }

    @Test
    public void pushRoutesByTheCachedUserAndSkipsAnIncompleteMessage() throws Exception {
        // Without signing up, the notification leads to the main screen, still carrying the
        // session id.
        Phone phone = new Phone().quiet().start().waitMs(2500);
        phone.pushMessage(message("1001"));
        assertEquals(MainActivity.class.getName(), tapTarget(phone).getComponent().getClassName());
        assertEquals("1001", tapTarget(phone).getStringExtra("message_session_id"));

        // A token with no profile moves the target to the profile screen.
        CacheUtility.setToken(phone.app, "verified-without-profile");
        phone.pushMessage(message("1001"));
        assertEquals(ProfileCompleteActivity.class.getName(), tapTarget(phone).getComponent().getClassName());

        Notification last = phone.notification();
        // A push lacking message and sid posts nothing, so the latest notification is still the
        // earlier one.
        phone.pushMessage("{\"title\":\"Bob\"}");
        assertEquals(last, phone.notification());
    }
}
