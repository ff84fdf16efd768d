/*
 * Checks the main screen's tabs, its socket reconnection and how a launch intent carrying
 * message_session_id opens a chat. The icon helper reads each tab's state from the resource its
 * icon was created from. The socket test closes the current socket and waits until SocketKeys.TID
 * is written again, expecting a new socket object. The last test builds a separate main activity
 * with a pushed session id, then recreates and destroys it. Recreation must start no second chat,
 * and closing the screens must leave the socket observable with no observers.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.socket.RxSocketConnection;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void tabsSwitchIconAndHeaderAndTheSocketLogsInAgainAfterADrop() throws Exception {
        Phone phone = new Phone().signUp("2025550101", "Alice Smith");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("Contacts", phone.text("txtActionBarTitle"));
        // Tab 0 starts selected, and each swipe moves one page and flips the icons of the old and
        // the new tab.
        assertEquals(R.mipmap.menu_contact_selected, icon(phone, 0));
        phone.swipe("viewpager", 1);
        assertEquals("Chats", phone.text("txtActionBarTitle"));
        assertEquals(R.mipmap.menu_contact_unselected, icon(phone, 0));
        assertEquals(R.mipmap.menu_messages_selected, icon(phone, 1));
        phone.swipe("viewpager", 1);
        assertEquals("Settings", phone.text("txtActionBarTitle"));
        assertEquals(R.mipmap.menu_settings_selected, icon(phone, 2));

        Socket first = SocketIntance.getInstance().getSocket();
        assertTrue(first.isConnected());
        // TID is set to -1 first so the wait below ends only when a new login has written it, and
        // 0 is the value expected from that login.
        SocketKeys.TID = -1;
        first.close();
        phone.until(() -> SocketKeys.TID >= 0);
        assertEquals(0, SocketKeys.TID);
        // The reconnect must produce a new socket object rather than reuse the closed one.
        assertNotSame(first, SocketIntance.getInstance().getSocket());
    }

    @Test
    public void aLaunchCarryingASessionIdOpensThatChat() throws Exception {
        Peer bob = new Peer("+12025550102");
        Phone phone = new Phone();
        // The contact is put in the phone's address book before sign-up, so a ContactModel row
        // with a session id exists afterwards.
        phone.contacts.addContact("Bob Stone", bob.msisdn);
        phone.signUp("2025550101", "Alice Smith");
        String sid = Realm.getDefaultInstance().where(ContactModel.class).findFirst().getSessionId();
        // As the push notification's tap starts it.
        phone.app.startActivity(new Intent(phone.app, MainActivity.class).putExtra("message_session_id", sid)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // After settling, the chat for that session must be on top, and back must return to the
        // main screen beneath it.
        phone.settle();
        assertEquals(ChatActivity.class, phone.current().getClass());
        assertEquals(sid, phone.current().getIntent().getStringExtra("message_session_id"));
        phone.back();
        assertEquals(MainActivity.class, phone.current().getClass());
    }

    private int icon(Phone phone, int tab) {
        TabLayout tabs = (TabLayout) phone.find("tabs");
        // Uses the Robolectric shadow of the icon background to get the drawable resource id it
        // was created from.
        return shadowOf(tabs.getTabAt(tab).getCustomView().findViewById(R.id.icon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aRecreatedMainScreenOpensThePushedChatOnceAndAClosedOneLetsGoOfTheConnection() throws Exception {
        Phone phone = new Phone().signUp("2025550101", "Alice Smith");
        ActivityController<MainActivity> pushed = Robolectric.buildActivity(MainActivity.class,
                new Intent(phone.app, MainActivity.class).putExtra("message_session_id", "1001")).setup();
        // Starts made during setup are cleared so that only a start caused by recreate() would
        // show up here.
        shadowOf(phone.app).clearNextStartedActivities();
        pushed.recreate();
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        pushed.pause().stop().destroy();
        phone.back();
        // With every main screen gone, nothing may still observe the socket connection.
        assertFalse(RxSocketConnection.getInstance().getObservable().hasObservers());
    }
}
