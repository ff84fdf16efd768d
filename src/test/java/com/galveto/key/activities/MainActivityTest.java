package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;
import com.galveto.key.host.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void tabsSwitchIconAndHeaderAndTheSocketLogsInAgainAfterADrop() throws Exception {
        Phone phone = SignedIn.user("2025550101", "Alice Smith");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("Contacts", header(phone));
        assertEquals(R.mipmap.menu_contact_selected, icon(phone, 0));
        float[][] left = {{650, 600}, {500, 600}, {300, 600}, {50, 600}};
        phone.drag("viewpager", left).waitMs(300);
        assertEquals("Chats", header(phone));
        assertEquals(R.mipmap.menu_contact_unselected, icon(phone, 0));
        assertEquals(R.mipmap.menu_messages_selected, icon(phone, 1));
        phone.drag("viewpager", left).waitMs(300);
        assertEquals("Settings", header(phone));
        assertEquals(R.mipmap.menu_settings_selected, icon(phone, 2));

        Socket first = SocketIntance.getInstance().getSocket();
        assertTrue(first.isConnected());
        SocketKeys.TID = -1;
        first.close();
        for (int i = 0; i < 50 && SocketKeys.TID < 0; i++) phone.waitMs(100);
        assertEquals(0, SocketKeys.TID);
        assertNotSame(first, SocketIntance.getInstance().getSocket());
    }

    @Test
    public void aLaunchCarryingASessionIdOpensThatChat() throws Exception {
        Peer bob = new Peer("+12025550102");
        Phone phone = new Phone();
        phone.contacts.addContact("Bob Stone", bob.msisdn);
        SignedIn.user(phone, "2025550101", "Alice Smith");
        String sid = Realm.getDefaultInstance().where(ContactModel.class).findFirst().getSessionId();
        // As the push notification's tap starts it.
        phone.app.startActivity(new Intent(phone.app, MainActivity.class).putExtra("message_session_id", sid)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        phone.settle();
        assertEquals(ChatActivity.class, phone.current().getClass());
        assertEquals(sid, phone.current().getIntent().getStringExtra("message_session_id"));
        phone.back();
        assertEquals(MainActivity.class, phone.current().getClass());
    }

    private String header(Phone phone) {
        return ((TextView) phone.find("txtActionBarTitle")).getText().toString();
    }

    private int icon(Phone phone, int tab) {
        TabLayout tabs = (TabLayout) phone.find("tabs");
        return shadowOf(tabs.getTabAt(tab).getCustomView().findViewById(R.id.icon).getBackground()).getCreatedFromResId();
    }
}
