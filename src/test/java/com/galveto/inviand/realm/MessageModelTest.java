/*
 * Checks how MessageModel rows receive local ids and how the downloaded flag is queried. The first
 * test mixes messages added through the chat screen with one received from the peer, and expects
 * ids 0, 1 and 2 in the order they were stored.
 */
package com.galveto.inviand.realm;

import static org.junit.Assert.assertEquals;

import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MessageModelTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aStoredMessageTakesTheLocalIdAfterTheLargestStored() throws Exception {
        Peer bob = new Peer("+12025550102").online();
        Phone phone = new Phone().aliceChatsWith(bob);
        ChatActivity chat = phone.current(ChatActivity.class);
        String sid = chat.getIntent().getStringExtra("message_session_id");

        assertEquals(0, chat.addMessageToRealm("first", "", SocketKeys.ContentTypes.Message, null).getLocalId());
        bob.say(sid, "from Bob");
        // Waits until the received message is stored, so the next local add sees two rows.
        phone.until(() -> stored() == 2);
        assertEquals(1, Realm.getDefaultInstance().where(MessageModel.class).equalTo("message", "from Bob").findFirst().getLocalId());
        // With rows holding ids 0 and 1, the next id is 2, one above the largest stored id.
        assertEquals(2, chat.addMessageToRealm("third", "", SocketKeys.ContentTypes.Message, null).getLocalId());
        assertEquals(3, stored());
        bob.offline();
    }

    private int stored() {
        return Realm.getDefaultInstance().where(MessageModel.class).findAll().size();
    }

    @Test
    public void messagesFilterByTheirDownloadedState() {
        // The model is stored without any field set, so the query expects IS_DOWNLOADED to default
        // to false.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(new MessageModel()));
        assertEquals(1, Realm.getDefaultInstance().where(MessageModel.class).equalTo(RealmFields.IS_DOWNLOADED, false).findAll().size());
    }
}
