/*
 * Drives a chat with an online peer into the friend-info screen and checks that its nickname,
 * block and clear-chat actions reach both the local Realm store and the server. The setup opens
 * the screen from the chat's profile picture and keeps the chat's session id. The tests use that
 * id to find the contact row, the message rows and the server's session info. The peer is taken
 * offline after each test.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galveto.backend.BackendServer;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/** Alice taps Bob's picture in their chat and gets his contact info. */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Phone phone;
    private Peer bob;
    private String sid;

    @Before
    public void aliceOpensBobsContactInfo() throws Exception {
        bob = new Peer("+12025550102").online();
        phone = new Phone().aliceChatsWith(bob);
        // The session id comes from the chat screen's launch intent, so it must be read before the
        // tap moves on to the friend screen.
        sid = phone.current().getIntent().getStringExtra("message_session_id");
        phone.tap("imgProfile").waitMs(1000);
        assertEquals(FriendActivity.class, phone.current().getClass());
        assertEquals("Bob Stone", phone.text("edtUserName"));
        assertEquals(bob.msisdn, phone.text("txtMsisdn"));
    }

    @After
    public void bobLeaves() throws Exception {
        bob.offline();
    }

    @Test
    public void nicknameIsSavedOnTheServerAndHereAndAFailureIsToldInAToast() throws Exception {
        // The done action commits the nickname, and then the local contact and the first entry of
        // the server's contact list must both hold it.
        phone.type("edtUserName", "Bobby").done("edtUserName").waitMs(1500);
        assertEquals("Bobby", contact().getNickName());
        assertEquals("Bobby", phone.server("/contact").getAsJsonArray("contacts").get(0).getAsJsonObject().get("nickname").getAsString());

        // The backend is stopped, so the second rename is expected to fail: the toast appears and
        // the stored nickname stays at the first value.
        BackendServer.stop();
        phone.type("edtUserName", "Rob").done("edtUserName").waitMs(1500);
        assertTrue(ShadowToast.showedToast("The nickname could not be changed"));
        assertEquals("Bobby", contact().getNickName());
    }

    @Test
    public void blockFlipsWithTheServerAndClearChatAsksThenEmptiesTheSession() throws Exception {
        // Blocking is a toggle, so a second tap must restore the label, the local flag and the
        // server's is_blocked flag.
        phone.tap("txtBlock").waitMs(1000);
        assertEquals("Unblock", phone.text("txtBlock"));
        assertTrue(contact().isBlocked());
        assertTrue(phone.server("/session/info/" + sid).get("is_blocked").getAsBoolean());
        phone.tap("txtBlock").waitMs(1000);
        assertEquals("Block", phone.text("txtBlock"));
        assertFalse(contact().isBlocked());
        assertFalse(phone.server("/session/info/" + sid).get("is_blocked").getAsBoolean());

        bob.say(sid, "Hi Alice");
        // Waits until the peer's message is stored, so the clear has exactly one row to delete.
        phone.until(() -> messages() == 1);
        phone.tap("txtClearChat");
        assertEquals("Delete all messages in this chat?", phone.text("txtMessage"));
        phone.tap("txtOk");
        assertEquals(0, messages());
        assertEquals("Chat cleared", ShadowToast.getTextOfLatestToast());
    }

    private ContactModel contact() {
        // Contacts are matched on the field sessionId, while messages below use sessionID, so the
        // two queries are not interchangeable.
        return Realm.getDefaultInstance().where(ContactModel.class).equalTo("sessionId", sid).findFirst();
    }

    private int messages() {
        return Realm.getDefaultInstance().where(MessageModel.class).equalTo("sessionID", sid).findAll().size();
    }
}
