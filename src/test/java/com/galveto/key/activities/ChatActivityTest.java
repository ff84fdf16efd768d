/*
 * End-to-end chat tests between the phone's user and a peer connected to the same backend. Setup
 * opens the chat with the peer online and keeps the session id, which the peer's messages and the
 * socket frames refer to; teardown takes the peer offline. The helpers read Realm directly:
 * messages() lists this session's rows in localId order, so index 0 is the oldest. state(i) gives
 * the state of row i, or an empty string when there are fewer rows.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.realm.ScreenShotModel;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.SocketKeys.SocketMessageState;
import com.galveto.key.R;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.CacheUtility;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/** Chat between the phone's user (Alice) and Bob, another user on the chat socket as a plain client. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Peer bob;
    private Phone phone;
    private String sid;

    @Before
    public void aliceOpensTheChatWithBob() throws Exception {
        bob = new Peer("+12025550102").online();
        phone = new Phone().aliceChatsWith(bob);
        sid = phone.current(ChatActivity.class).getIntent().getStringExtra("message_session_id");
    }

    @After
    public void bobLeaves() throws Exception {
        bob.offline();
    }

    @Test
    public void textIsSentTrimmedAndEncryptedThenMarkedSent() throws Exception {
        // A message of only spaces is not sent, while the trimmed one is, so exactly one message
        // is stored and reaches the peer.
        phone.type("edtMessage", "   ").tap("btnSend");
        phone.type("edtMessage", "  Hello Bob  ").tap("btnSend");
        // The input field is cleared after a send.
        assertEquals("", phone.text("edtMessage"));
        phone.until(() -> state(0).equals(SocketMessageState.Sent.getValue()) && bob.items("get.message").size() == 1);
        assertEquals(1, messages().size());
        JsonObject got = bob.items("get.message").get(0);
        // The payload on the wire must not contain the plain text, yet the peer can decrypt it
        // back to the trimmed string.
        assertFalse(got.get("m").getAsString().contains("Hello"));
        assertEquals("Hello Bob", bob.decrypt(got.get("m").getAsString()));
    }

    @Test
    public void whatFailsOfflineIsSentWhenTheSocketReconnects() throws Exception {
        phone.type("edtMessage", "first").tap("btnSend");
        phone.until(() -> state(0).equals(SocketMessageState.Sent.getValue()));
        // offline returns the old port, which online later restores.
        String port = offline();
        phone.type("edtMessage", "while away").tap("btnSend");
        phone.screenshot();
        phone.longTap("txtMessage#1").tap("txtRevoke");
        // The message sent offline stays Waiting. The revoke of the first message is only flagged,
        // and the adapter already hides that row, leaving one item.
        assertEquals(SocketMessageState.Waiting.getValue(), state(1));
        assertEquals(1, Realm.getDefaultInstance().where(ScreenShotModel.class).findAll().size());
        assertTrue(messages().get(0).isWillBeRevoke());
        assertEquals(1, ((RecyclerView) phone.find("recyMessages")).getAdapter().getItemCount());
        // Shares a fixed location from the attachment menu while still offline, so it waits too.
        phone.location(41.0082, 28.9784).tap("imgAttachmentt").tap("btnMap");

        online(port);
        // After reconnecting, the revoked first message is gone from Realm and both waiting
        // messages reach Sent.
        phone.until(() -> messages().size() == 2 && state(0).equals(SocketMessageState.Sent.getValue()) && state(1).equals(state(0)));
        // The peer must get all three messages, the queued screenshot notice and the revoke of the
        // first message.
        phone.until(() -> bob.items("get.message").size() == 3 && bob.items("get.screenshot").size() == 1
                && bob.items("get.message.revoke").size() == 1);
        assertEquals("while away", bob.decrypt(bob.items("get.message").get(1).get("m").getAsString()));
        // a waiting location goes out again as a location
        assertEquals("5", bob.items("get.message").get(2).get("ct").getAsString());
        assertEquals("41.0082,28.9784", bob.decrypt(bob.items("get.message").get(2).get("m").getAsString()));
        // The revoke refers to the mid of the first message the peer received.
        assertEquals(bob.items("get.message").get(0).get("mid").getAsString(), bob.items("get.message.revoke").get(0).get("mid").getAsString());
        // Once the screenshot notice has gone out, its stored record is removed.
        assertEquals(0, Realm.getDefaultInstance().where(ScreenShotModel.class).findAll().size());
    }

    @Test
    public void receivedTextIsShownAtTheBottomAndReportedRead() throws Exception {
        phone.type("edtMessage", "Hello Bob").tap("btnSend");
        bob.say(sid, "Hi Alice");
        // The received message becomes the second row and is marked Read while the chat is open.
        phone.until(() -> messages().size() == 2 && state(1).equals(SocketMessageState.Read.getValue()));
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) phone.find("recyMessages")).getLayoutManager();
        // Position 1 becoming visible shows the list has scrolled to the new message at the
        // bottom.
        phone.until(() -> layout.findLastVisibleItemPosition() == 1);
        assertEquals("Hi Alice", phone.text("txtMessage#2"));
        // Of the three reports, the second carries state 2 (delivered) and the third state 3
        // (read) for the received message.
        phone.until(() -> bob.items("get.message.report").size() == 3);
        assertEquals("2", bob.items("get.message.report").get(1).get("st").getAsString());
        assertEquals("3", bob.items("get.message.report").get(2).get("st").getAsString());
    }

    @Test
    public void messageFromAnUnknownSessionAsksForItsUserAndIsNotified() throws Exception {
        // The new peer adds this user as a contact through REST, which gives the session id for
        // its messages; the phone has no contact for that session yet.
        Peer carol = new Peer("+12025550103");
        JsonObject added = carol.rest("POST", "/contact/add", "{\"contacts\":[{\"msisdn\":\"+12025550101\",\"name\":\"Alice\"}]}");
        String carolSid = added.getAsJsonObject("data").getAsJsonArray("contacts").get(0).getAsJsonObject().get("session_id").getAsString();
        carol.online().say(carolSid, "Hello from Carol");
        phone.until(() -> phone.notification() != null);
        // The unknown session gets a stored contact that is inactive and carries the sender's
        // number, which is also the notification title.
        ContactModel contact = Realm.getDefaultInstance().where(ContactModel.class).equalTo("sessionId", carolSid).findFirst();
        assertFalse(contact.isActive());
        assertEquals(carol.msisdn, contact.getMsisdn());
        // The message is kept in Realm under the new session in Delivered state.
        MessageModel message = Realm.getDefaultInstance().where(MessageModel.class).equalTo("sessionID", carolSid).findFirst();
        assertEquals("Hello from Carol", message.getMessage());
        assertEquals(SocketMessageState.Delivered.getValue(), message.getMessageState());
        assertEquals(carol.msisdn, phone.notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello from Carol", phone.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With the blur flag set, later notifications replace the text with a fixed label.
        CacheUtility.setBlur(phone.app, true);
        carol.say(carolSid, "secret");
        phone.until(() -> "Encrypted message".equals(phone.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        carol.offline();
    }

    @Test
    public void reportsChangeTheStateAndTheTickOfASentMessage() throws Exception {
        phone.type("edtMessage", "Hello Bob").tap("btnSend");
        phone.until(() -> state(0).equals(SocketMessageState.Sent.getValue()));
        // The single tick appears once the message is Sent. Each report from the peer below then
        // moves state and icon one step: st 2 to Delivered, st 3 to Read.
        phone.until(() -> tick() == R.mipmap.message_got_receipt_from_server && bob.items("get.message").size() == 1);
        String mid = bob.items("get.message").get(0).get("mid").getAsString();
        bob.send("{\"tt\":\"post.message.report\",\"data\":[{\"mid\":\"" + mid + "\",\"st\":\"2\"}]}");
        phone.until(() -> state(0).equals(SocketMessageState.Delivered.getValue()));
        phone.until(() -> tick() == R.mipmap.message_got_receipt_from_target);
        bob.send("{\"tt\":\"post.message.report\",\"data\":[{\"mid\":\"" + mid + "\",\"st\":\"3\"}]}");
        phone.until(() -> state(0).equals(SocketMessageState.Read.getValue()));
        phone.until(() -> tick() == R.mipmap.message_got_read_receipt_from_target);
    }

    @Test
    public void typingIsSentAtMostEveryThreeSecondsAndShownForThree() throws Exception {
        // Two quick keystrokes produce only one typing frame.
        phone.type("edtMessage", "a").type("edtMessage", "ab");
        phone.until(() -> bob.items("get.typing").size() == 1);
        // A typing frame from the peer shows the label, which hides again after about three
        // seconds (at least 2.5 s measured here).
        bob.send("{\"tt\":\"post.typing\",\"data\":{\"sid\":\"" + sid + "\"}}");
        phone.until(() -> phone.find("txtTyping").getVisibility() == View.VISIBLE);
        long shown = System.currentTimeMillis();
        phone.until(() -> phone.find("txtTyping").getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        // Still one frame after that wait; the next keystroke, now past the three-second gap,
        // sends a second.
        assertEquals(1, bob.items("get.typing").size());
        phone.type("edtMessage", "abc");
        phone.until(() -> bob.items("get.typing").size() == 2);
    }

    @Test
    public void screenshotIsToldToBobAndBobsIsShown() throws Exception {
        // A screenshot taken here is reported to the peer with this session id, and one reported
        // by the peer opens a dialog naming the contact.
        phone.screenshot();
        phone.until(() -> bob.items("get.screenshot").size() == 1);
        assertEquals(sid, bob.items("get.screenshot").get(0).get("sid").getAsString());
        bob.send("{\"tt\":\"post.screenshot\",\"data\":[{\"sid\":\"" + sid + "\"}]}");
        phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Bob Stone took a screenshot.", phone.text("txtMessage"));
    }

    @Test
    public void selectedMessagesAreRevokedOrDeletedAndBobsRevokeRemovesHis() throws Exception {
        phone.type("edtMessage", "mine").tap("btnSend");
        bob.say(sid, "theirs");
        phone.until(() -> state(0).equals(SocketMessageState.Sent.getValue()) && ((RecyclerView) phone.find("recyMessages")).getChildCount() == 2);
        // A long tap starts selection on the user's own message and shows Revoke. Adding the
        // peer's message to the selection hides Revoke, and removing it again brings Revoke back.
        phone.longTap("txtMessage#1");
        assertEquals(View.VISIBLE, phone.find("txtRevoke").getVisibility());
        phone.tap("txtMessage#2");
        assertEquals(View.GONE, phone.find("txtRevoke").getVisibility());
        phone.tap("txtMessage#2");
        assertEquals(View.VISIBLE, phone.find("txtRevoke").getVisibility());
        // Revoke sends one revoke frame for the user's own message and removes it, leaving only
        // the peer's message.
        phone.tap("txtRevoke");
        phone.until(() -> bob.items("get.message.revoke").size() == 1 && ((RecyclerView) phone.find("recyMessages")).getChildCount() == 1);
        assertEquals(bob.items("get.message").get(0).get("mid").getAsString(), bob.items("get.message.revoke").get(0).get("mid").getAsString());
        assertEquals("theirs", messages().get(0).getMessage());
        assertEquals(1, messages().size());

        // Delete removes the peer's message locally; the revoke count below stays at 1, so no
        // frame is sent.
        phone.longTap("txtMessage#1").tap("txtDelete");
        assertEquals(0, messages().size());
        // say returns the tid that the peer's revoke frame refers to, and that revoke removes the
        // message here.
        String tid = bob.say(sid, "oops");
        phone.until(() -> messages().size() == 1);
        bob.send("{\"tt\":\"post.message.revoke\",\"data\":[{\"sid\":\"" + sid + "\",\"tid\":\"" + tid + "\"}]}");
        phone.until(() -> messages().isEmpty());
        assertEquals(1, bob.items("get.message.revoke").size());
    }

    @Test
    public void nicknameIsSavedAndUserInfoSetsPrivacyAndBlocking() throws Exception {
        // The edited nickname reaches both Realm and the server's contact list.
        phone.tap("imgEdit").type("edtUserName", "Bobby").tap("btnUpdateUserName");
        phone.until(() -> "Bobby".equals(contact().getNickName()));
        assertEquals("Bobby", phone.server("/contact").getAsJsonArray("contacts").get(0).getAsJsonObject().get("nickname").getAsString());
        assertEquals(View.VISIBLE, phone.find("linearSendArea").getVisibility());

        // Privacy changes made by the peer through REST reach this screen: 1 shows the privacy
        // icon and 0 makes it invisible.
        bob.rest("PUT", "/settings/privacy", "{\"privacy\":1}");
        phone.until(() -> phone.find("imgPrivacy").getVisibility() == View.VISIBLE);
        bob.rest("PUT", "/settings/privacy", "{\"privacy\":0}");
        phone.until(() -> phone.find("imgPrivacy").getVisibility() == View.INVISIBLE);

        assertTrue(phone.find("edtMessage").isEnabled());
        // After the peer blocks this user, the chat is reopened from the list row. The input
        // becomes disabled and shows the blocked label as its text.
        bob.rest("PUT", "/settings/block", "{\"sid\":\"" + sid + "\"}");
        phone.back().tap("txt");
        phone.until(() -> !phone.find("edtMessage").isEnabled());
        assertEquals("This contact is blocked", phone.text("edtMessage"));
    }

    @Test
    public void scrollingShowsTheFirstRowsDateAndTheArrowScrollsToTheBottom() throws Exception {
        // Twelve received messages fill more than one screen, and the list starts at the bottom
        // with position 11 visible.
        for (int i = 1; i <= 12; i++) bob.say(sid, "message " + i);
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) phone.find("recyMessages")).getLayoutManager();
        phone.until(() -> messages().size() == 12 && layout.findLastVisibleItemPosition() == 11);
        int bottom = layout.findFirstVisibleItemPosition();
        // Dragging downward scrolls toward older rows. The date header then shows the first
        // visible row's date, and each visible row shows the text of its own message.
        phone.drag("recyMessages", new float[][]{{300, 100}, {300, 400}, {300, 700}, {300, 1000}}).waitMs(500);
        int first = layout.findFirstVisibleItemPosition();
        assertTrue(first < bottom);
        assertEquals(View.VISIBLE, phone.find("txtDateHeader").getVisibility());
        assertEquals(AndroidUtility.getDate(Long.parseLong(messages().get(first).getDate())), phone.text("txtDateHeader"));
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            assertEquals(messages().get(layout.getPosition(row)).getMessage(), ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
        }
        // The arrow scrolls back until the last row is visible.
        phone.tap("imgNewMessage");
        phone.until(() -> layout.findLastVisibleItemPosition() == 11);
    }

    // ---- helpers ----

    private RealmResults<MessageModel> messages() {
        // Each call runs a new query, so every until condition sees current data; ascending
        // localId makes index 0 the oldest row.
        return Realm.getDefaultInstance().where(MessageModel.class).equalTo("sessionID", sid).findAllSorted("localId", Sort.ASCENDING);
    }

    private String state(int index) {
        List<MessageModel> all = messages();
        // Returning an empty string instead of failing on the index lets until conditions poll
        // before the row exists.
        return all.size() > index ? all.get(index).getMessageState() : "";
    }

    private ContactModel contact() {
        return Realm.getDefaultInstance().where(ContactModel.class).equalTo("sessionId", sid).findFirst();
    }

    private int tick() {
        // Compares the resource id the status icon's drawable was created from, read through
        // Robolectric's shadow.
        return shadowOf(((ImageView) phone.find("imgMessageStatus")).getDrawable()).getCreatedFromResId();
    }

    /** The chat server becomes unreachable: the app's connection drops and reconnecting fails. */
    private String offline() throws Exception {
        // The property splits on ':' into three parts; only part 2, the port, is replaced.
        String[] address = System.getProperty("key.backend").split(":");
        // Binding to port 0 gets a free port, and closing it at once leaves a port with nothing
        // listening, so reconnecting fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("key.backend", address[0] + ":" + address[1] + ":" + closed.getLocalPort());
        }
        // Closing the current socket drops the connection, so the app tries to reconnect to the
        // unused port.
        SocketIntance.getInstance().getSocket().close();
        phone.waitMs(300);
        return address[2];
    }

    private void online(String port) {
        String[] address = System.getProperty("key.backend").split(":");
        // Puts the saved port back so the next reconnect reaches the server.
        System.setProperty("key.backend", address[0] + ":" + address[1] + ":" + port);
    }

    @Test
    public void theBlockedLabelIsNoDraft() throws Exception {
        bob.rest("PUT", "/settings/block", "{\"sid\":\"" + sid + "\"}");
        phone.back().tap("txt");
        // The blocked label must not count as a draft: the send button stays hidden and no typing
        // frame goes to the peer.
        phone.until(() -> "This contact is blocked".equals(phone.text("edtMessage"))).waitMs(500);
        assertEquals(View.GONE, phone.find("btnSend").getVisibility());
        assertTrue(bob.items("get.typing").isEmpty());
    }

    @Test
    public void aClosedChatStopsWatchingItsContact() throws Exception {
        phone.back();
        // Reads Realm's static LISTENERS list by reflection; after the chat closes, no entry may
        // hold a ContactModel as its first element.
        List<Object[]> listeners = ReflectionHelpers.getStaticField(Realm.class, "LISTENERS");
        assertFalse(listeners.stream().anyMatch(entry -> entry[0] instanceof ContactModel));
    }
}
