package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
import com.galveto.key.host.SignedIn;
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

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        bob = new Peer("+12015550102").online();
        phone = new Phone();
        phone.contacts.addContact("Bob", bob.msisdn);
        SignedIn.user(phone, "2015550101", "Alice Smith");
        phone.tap("txt").waitMs(1000);
        sid = phone.current(ChatActivity.class).getIntent().getStringExtra("message_session_id");
    }

    @After
    public void bobLeaves() throws Exception {
        bob.offline();
    }

    @Test
    public void textIsSentTrimmedAndEncryptedThenMarkedSent() throws Exception {
        phone.type("edtMessage", "   ").tap("btnSend");
        phone.type("edtMessage", "  Hello Bob  ").tap("btnSend");
        assertEquals("", text("edtMessage"));
        until(() -> state(0).equals(SocketMessageState.Sent.getValue()) && bob.items("get.message").size() == 1);
        assertEquals(1, messages().size());
        JsonObject got = bob.items("get.message").get(0);
        assertFalse(got.get("m").getAsString().contains("Hello"));
        assertEquals("Hello Bob", bob.decrypt(got.get("m").getAsString()));
    }

    @Test
    public void whatFailsOfflineIsSentWhenTheSocketReconnects() throws Exception {
        phone.type("edtMessage", "first").tap("btnSend");
        until(() -> state(0).equals(SocketMessageState.Sent.getValue()));
        String port = offline();
        phone.type("edtMessage", "while away").tap("btnSend");
        phone.screenshot();
        phone.longTap("txtMessage#1").tap("txtRevoke");
        assertEquals(SocketMessageState.Waiting.getValue(), state(1));
        assertEquals(1, Realm.getDefaultInstance().where(ScreenShotModel.class).findAll().size());
        assertTrue(messages().get(0).isWillBeRevoke());
        assertEquals(1, ((RecyclerView) phone.find("recyMessages")).getAdapter().getItemCount());

        online(port);
        until(() -> messages().size() == 1 && state(0).equals(SocketMessageState.Sent.getValue()));
        until(() -> bob.items("get.message").size() == 2 && bob.items("get.screenshot").size() == 1
                && bob.items("get.message.revoke").size() == 1);
        assertEquals("while away", bob.decrypt(bob.items("get.message").get(1).get("m").getAsString()));
        assertEquals(bob.items("get.message").get(0).get("mid").getAsString(), bob.items("get.message.revoke").get(0).get("mid").getAsString());
        assertEquals(0, Realm.getDefaultInstance().where(ScreenShotModel.class).findAll().size());
    }

    @Test
    public void receivedTextIsShownAtTheBottomAndReportedRead() throws Exception {
        phone.type("edtMessage", "Hello Bob").tap("btnSend");
        bob.say(sid, "Hi Alice");
        until(() -> messages().size() == 2 && state(1).equals(SocketMessageState.Read.getValue()));
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) phone.find("recyMessages")).getLayoutManager();
        until(() -> layout.findLastVisibleItemPosition() == 1);
        assertEquals("Hi Alice", text("txtMessage#2"));
        until(() -> bob.items("get.message.report").size() == 3);
        assertEquals("2", bob.items("get.message.report").get(1).get("st").getAsString());
        assertEquals("3", bob.items("get.message.report").get(2).get("st").getAsString());
    }

    @Test
    public void messageFromAnUnknownSessionAsksForItsUserAndIsNotified() throws Exception {
        Peer carol = new Peer("+12015550103");
        JsonObject added = carol.rest("POST", "/contact/add", "{\"contacts\":[{\"msisdn\":\"+12015550101\",\"name\":\"Alice\"}]}");
        String carolSid = added.getAsJsonObject("data").getAsJsonArray("contacts").get(0).getAsJsonObject().get("session_id").getAsString();
        carol.online().say(carolSid, "Hello from Carol");
        until(() -> notification() != null);
        ContactModel contact = Realm.getDefaultInstance().where(ContactModel.class).equalTo("sessionId", carolSid).findFirst();
        assertFalse(contact.isActive());
        assertEquals(carol.msisdn, contact.getMsisdn());
        MessageModel message = Realm.getDefaultInstance().where(MessageModel.class).equalTo("sessionID", carolSid).findFirst();
        assertEquals("Hello from Carol", message.getMessage());
        assertEquals(SocketMessageState.Delivered.getValue(), message.getMessageState());
        assertEquals(carol.msisdn, notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello from Carol", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        CacheUtility.setBlur(phone.app, true);
        carol.say(carolSid, "secret");
        until(() -> "Encrypted message".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        carol.offline();
    }

    @Test
    public void reportsChangeTheStateAndTheTickOfASentMessage() throws Exception {
        phone.type("edtMessage", "Hello Bob").tap("btnSend");
        until(() -> state(0).equals(SocketMessageState.Sent.getValue()));
        until(() -> tick() == R.mipmap.message_got_receipt_from_server && bob.items("get.message").size() == 1);
        String mid = bob.items("get.message").get(0).get("mid").getAsString();
        bob.send("{\"tt\":\"post.message.report\",\"data\":[{\"mid\":\"" + mid + "\",\"st\":\"2\"}]}");
        until(() -> state(0).equals(SocketMessageState.Delivered.getValue()));
        until(() -> tick() == R.mipmap.message_got_receipt_from_target);
        bob.send("{\"tt\":\"post.message.report\",\"data\":[{\"mid\":\"" + mid + "\",\"st\":\"3\"}]}");
        until(() -> state(0).equals(SocketMessageState.Read.getValue()));
        until(() -> tick() == R.mipmap.message_got_read_receipt_from_target);
    }

    @Test
    public void typingIsSentAtMostEveryThreeSecondsAndShownForThree() throws Exception {
        phone.type("edtMessage", "a").type("edtMessage", "ab");
        until(() -> bob.items("get.typing").size() == 1);
        bob.send("{\"tt\":\"post.typing\",\"data\":{\"sid\":\"" + sid + "\"}}");
        until(() -> phone.find("txtTyping").getVisibility() == View.VISIBLE);
        long shown = System.currentTimeMillis();
        until(() -> phone.find("txtTyping").getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        assertEquals(1, bob.items("get.typing").size());
        phone.type("edtMessage", "abc");
        until(() -> bob.items("get.typing").size() == 2);
    }

    @Test
    public void screenshotIsToldToBobAndBobsIsShown() throws Exception {
        phone.screenshot();
        until(() -> bob.items("get.screenshot").size() == 1);
        assertEquals(sid, bob.items("get.screenshot").get(0).get("sid").getAsString());
        bob.send("{\"tt\":\"post.screenshot\",\"data\":[{\"sid\":\"" + sid + "\"}]}");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bob took a screenshot.", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void selectedMessagesAreRevokedOrDeletedAndBobsRevokeRemovesHis() throws Exception {
        phone.type("edtMessage", "mine").tap("btnSend");
        bob.say(sid, "theirs");
        until(() -> state(0).equals(SocketMessageState.Sent.getValue()) && ((RecyclerView) phone.find("recyMessages")).getChildCount() == 2);
        phone.longTap("txtMessage#1");
        assertEquals(View.VISIBLE, phone.find("txtRevoke").getVisibility());
        phone.tap("txtMessage#2");
        assertEquals(View.GONE, phone.find("txtRevoke").getVisibility());
        phone.tap("txtMessage#2");
        assertEquals(View.VISIBLE, phone.find("txtRevoke").getVisibility());
        phone.tap("txtRevoke");
        until(() -> bob.items("get.message.revoke").size() == 1 && ((RecyclerView) phone.find("recyMessages")).getChildCount() == 1);
        assertEquals(bob.items("get.message").get(0).get("mid").getAsString(), bob.items("get.message.revoke").get(0).get("mid").getAsString());
        assertEquals("theirs", messages().get(0).getMessage());
        assertEquals(1, messages().size());

        phone.longTap("txtMessage#1").tap("txtDelete");
        assertEquals(0, messages().size());
        String tid = bob.say(sid, "oops");
        until(() -> messages().size() == 1);
        bob.send("{\"tt\":\"post.message.revoke\",\"data\":[{\"sid\":\"" + sid + "\",\"tid\":\"" + tid + "\"}]}");
        until(() -> messages().isEmpty());
        assertEquals(1, bob.items("get.message.revoke").size());
    }

    @Test
    public void nicknameIsSavedAndUserInfoSetsPrivacyAndBlocking() throws Exception {
        phone.tap("imgEdit").type("edtUserName", "Bobby").tap("btnUpdateUserName");
        until(() -> "Bobby".equals(contact().getNickName()));
        assertEquals("Bobby", SignedIn.server("/contact").getAsJsonArray("contacts").get(0).getAsJsonObject().get("nickname").getAsString());
        assertEquals(View.VISIBLE, phone.find("linearSendArea").getVisibility());

        bob.rest("PUT", "/settings/privacy", "{\"privacy\":1}");
        until(() -> phone.find("imgPrivacy").getVisibility() == View.VISIBLE);
        bob.rest("PUT", "/settings/privacy", "{\"privacy\":0}");
        until(() -> phone.find("imgPrivacy").getVisibility() == View.INVISIBLE);

        assertTrue(phone.find("edtMessage").isEnabled());
        bob.rest("PUT", "/settings/block", "{\"sid\":\"" + sid + "\"}");
        phone.back().tap("txt");
        until(() -> !phone.find("edtMessage").isEnabled());
        assertEquals("This contact is blocked", text("edtMessage"));
    }

    @Test
    public void scrollingShowsTheFirstRowsDateAndTheArrowScrollsToTheBottom() throws Exception {
        for (int i = 1; i <= 12; i++) bob.say(sid, "message " + i);
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) phone.find("recyMessages")).getLayoutManager();
        until(() -> messages().size() == 12 && layout.findLastVisibleItemPosition() == 11);
        int bottom = layout.findFirstVisibleItemPosition();
        phone.drag("recyMessages", new float[][]{{300, 100}, {300, 400}, {300, 700}, {300, 1000}}).waitMs(500);
        int first = layout.findFirstVisibleItemPosition();
        assertTrue(first < bottom);
        assertEquals(View.VISIBLE, phone.find("txtDateHeader").getVisibility());
        assertEquals(AndroidUtility.getDate(Long.parseLong(messages().get(first).getDate())), text("txtDateHeader"));
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            assertEquals(messages().get(layout.getPosition(row)).getMessage(), ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
        }
        phone.tap("imgNewMessage");
        until(() -> layout.findLastVisibleItemPosition() == 11);
    }

    // ---- helpers ----

    private RealmResults<MessageModel> messages() {
        return Realm.getDefaultInstance().where(MessageModel.class).equalTo("sessionID", sid).findAllSorted("localId", Sort.ASCENDING);
    }

    private String state(int index) {
        List<MessageModel> all = messages();
        return all.size() > index ? all.get(index).getMessageState() : "";
    }

    private ContactModel contact() {
        return Realm.getDefaultInstance().where(ContactModel.class).equalTo("sessionId", sid).findFirst();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private int tick() {
        return shadowOf(((ImageView) phone.find("imgMessageStatus")).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        List<Notification> posted = shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /** The chat server becomes unreachable: the app's connection drops and reconnecting fails. */
    private String offline() throws Exception {
        String[] address = System.getProperty("key.backend").split(":");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("key.backend", address[0] + ":" + address[1] + ":" + closed.getLocalPort());
        }
        SocketIntance.getInstance().getSocket().close();
        phone.waitMs(300);
        return address[2];
    }

    private void online(String port) {
        String[] address = System.getProperty("key.backend").split(":");
        System.setProperty("key.backend", address[0] + ":" + address[1] + ":" + port);
    }

    private void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) phone.waitMs(100);
        assertTrue(done.getAsBoolean());
    }
}
