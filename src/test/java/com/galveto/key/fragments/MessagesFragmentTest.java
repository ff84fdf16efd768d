/*
 * Tests the chats tab after two peers, logged in on the chat socket, send the signed-up user three
 * messages over two sessions. The @Before method waits for each message to be stored before
 * sending the next, so their order is fixed, and then swipes to the chats tab. Each test reads the
 * rows as nickname and latest message, searches through the tab's SearchView, or deletes a session
 * by long press.
 */
package com.galveto.key.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** Alice's chats tab after Bob wrote twice and Carl once, each in his own session. */
@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private Phone phone;
    private Peer bob, carl;

    @Before
    public void bobAndCarlWriteToAlice() throws Exception {
        // online() logs each peer in on the socket so that it can send.
        bob = new Peer("+12025550102").online();
        carl = new Peer("+12025550103").online();
        phone = new Phone();
        phone.contacts.addContact("Bob Stone", bob.msisdn);
        phone.contacts.addContact("Carl Young", carl.msisdn);
        phone.signUp("2025550101", "Alice Smith");
        // With no messages yet, the list is hidden.
        assertEquals(View.GONE, phone.find("recyMessages").getVisibility());
        // The socket's reader thread stores each message; the list follows on the main thread.
        bob.say(sid(bob), "Hi Alice");
        // Waiting for the stored count to reach 1 before the next message goes out fixes the order
        // of arrival.
        phone.until(() -> stored() == 1);
        carl.say(sid(carl), "Hey from Carl");
        phone.until(() -> stored() == 2);
        bob.say(sid(bob), "Bob again");
        phone.until(() -> stored() == 3);
        // Page 1 of the pager is the chats tab.
        phone.swipe("viewpager", 1);
    }

    @After
    public void theyLeave() throws Exception {
        // Closing the sockets ends each peer's reader thread.
        bob.offline();
        carl.offline();
    }

    @Test
    public void oneRowPerSessionShowsItsNewestMessageAndOpensItsChat() throws Exception {
        assertEquals(View.VISIBLE, phone.find("recyMessages").getVisibility());
        // Bob's two messages give one row showing his later one; his row comes first, its message
        // being the newest.
        assertEquals("[Bob Stone: Bob again, Carl Young: Hey from Carl]", rows().toString());
        // txtTitle#2 is the second row, Carl's.
        phone.tap("txtTitle#2");
        assertEquals(ChatActivity.class, phone.current().getClass());
        assertEquals(sid(carl), phone.current().getIntent().getStringExtra("message_session_id"));
    }

    @Test
    public void searchNarrowsByNicknameAndTextMatchingNoNicknameEmptiesTheList() throws Exception {
        search("CARL");
        assertEquals("[Carl Young: Hey from Carl]", rows().toString());
        // A query matching no nickname leaves no rows.
        search("zz");
        assertEquals("[]", rows().toString());
        search("");
        assertEquals("[Bob Stone: Bob again, Carl Young: Hey from Carl]", rows().toString());
    }

    @Test
    public void longPressAsksAndOnlyOkDeletesThatSessionsMessages() throws Exception {
        // txtTitle#1 is Bob's row.
        phone.longTap("txtTitle#1");
        assertEquals("Delete all messages with Bob Stone?", phone.text("txtMessage"));
        // Cancel leaves all three messages stored.
        phone.tap("txtCancel").waitMs(300);
        assertEquals(3, stored());

        phone.longTap("txtTitle#1").tap("txtOk").waitMs(300);
        assertEquals("[Carl Young: Hey from Carl]", rows().toString());
        // OK removes both of Bob's messages, leaving Carl's one.
        assertEquals(0, Realm.getDefaultInstance().where(MessageModel.class).equalTo("sessionID", sid(bob)).findAll().size());
        assertEquals(1, stored());
    }

    // ---- helpers ----

    private String sid(Peer peer) {
        // Each contact's session id is read from its ContactModel, looked up by number.
        return Realm.getDefaultInstance().where(ContactModel.class).equalTo("msisdn", peer.msisdn).findFirst().getSessionId();
    }

    private int stored() {
        return Realm.getDefaultInstance().where(MessageModel.class).findAll().size();
    }

    /** The user types into the chats tab's search box. */
    private void search(String text) {
        // The search box is looked up from the list's parent, so the one in the chats tab is
        // found.
        View tab = (View) phone.find("recyMessages").getParent();
        ((SearchView) tab.findViewById(R.id.searchView)).setQuery(text, false);
        phone.settle();
    }

    /** Each row of the chats list as "nickname: message". */
    private List<String> rows() throws Exception {
        // A short wait lets the list catch up with the data before it is read.
        phone.waitMs(100);
        RecyclerView list = (RecyclerView) phone.find("recyMessages");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtTitle)).getText() + ": " + ((TextView) row.findViewById(R.id.txtMessage)).getText());
        }
        return rows;
    }
}
