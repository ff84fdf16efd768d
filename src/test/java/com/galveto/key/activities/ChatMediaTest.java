/*
 * End-to-end tests for sending, receiving, listing and playing chat media. Each test starts with
 * Bob online and the phone already in the chat with him, and drives the screen by tapping view ids
 * on the phone. It checks what the phone stored in Realm, scoped to the chat's session id. For
 * sends, it also checks what Bob's socket received after decrypting it. Some tests post
 * upload-progress events straight to the EventBus. Others reach private players and recorders by
 * reflection, to check row wiring and the release of media.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.RxSocketConnection;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.R;
import com.galveto.key.activities.media.ImagePreviewActivity;
import com.galveto.key.activities.media.MapsActivity;
import com.galveto.key.adapters.holders.AudioIncomeHolder;
import com.galveto.key.adapters.holders.AudioSendHolder;
import com.galveto.key.adapters.holders.ImageIncomeHolder;
import com.galveto.key.adapters.holders.ImageSendHolder;
import com.galveto.key.adapters.holders.LocationIncomeHolder;
import com.galveto.key.adapters.holders.LocationSendHolder;
import com.galveto.key.adapters.holders.MessageIncomeHolder;
import com.galveto.key.adapters.holders.MessageSendHolder;
import com.galveto.key.adapters.holders.VideoIncomeHolder;
import com.galveto.key.adapters.holders.VideoSendHolder;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.BaseChatActivitiy;
import com.galveto.key.utility.MyMessageEvent;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Chat media between the phone's user and Bob, another user signed up over REST and online on the
 * chat socket as a plain client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * A JUnit rule on an instance field, and JUnit builds a new test instance per test, so each
     * test gets its own backend.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Created in the setup method, before the phone opens the chat, so the chat is opened with a
     * peer who is already online.
     */
    private Peer bob;
    private Phone phone;
    /**
     * The chat's session id, taken from the intent that opened the chat; every Realm query here
     * and every file Bob sends is scoped by it.
     */
    private String sid;

    @Before
    public void aliceOpensTheChatWithBob() throws Exception {
        bob = new Peer("+905550000002").online();
        // sMediaPlayer is static and outlives a test, so it is cleared first; otherwise a player
        // left by an earlier test could satisfy or break this test's player assertions.
        BaseChatActivitiy.sMediaPlayer = null;
        phone = new Phone().aliceChatsWith(bob);
        // The later taps and ChatActivity casts all assume the chat screen is in front.
        assertEquals(ChatActivity.class, phone.current().getClass());
        sid = phone.current().getIntent().getStringExtra("message_session_id");
    }

    @After
    public void bobOffline() throws Exception {
        // Runs after every test, whether it passed or failed, so Bob's connection never carries
        // into the next test.
        bob.offline();
    }

    @Test
    public void imageFromTheCameraIsUploadedAndMarkedSent() throws Exception {
        // Opens the camera, confirms the shot, types a caption into the dialog, confirms again,
        // then waits for the upload and the socket send to finish.
        phone.tap("imgCamera").tap("button1").type("edit", "Sunset").tap("button1").waitMs(2500);
        MessageModel sent = only(SocketKeys.ContentTypes.Image);
        assertEquals(SocketKeys.SocketMessageState.Sent.getValue(), sent.getMessageState());
        // The stored thumbnail must equal the bytes of the raw file itself, not a reduced copy.
        assertArrayEquals(Files.readAllBytes(new File(sent.getRawUrl()).toPath()), sent.getThumbnail());
        JsonObject got = bobGets("2");
        assertEquals("Sunset", got.get("m").getAsString());
        // Bob's raw url must serve exactly the bytes the phone kept as the thumbnail, so the
        // upload was not altered on the way.
        assertArrayEquals(sent.getThumbnail(), download(got.get("raw").getAsString()));
    }

    @Test
    public void pickedVideoGoesThroughThePreviewAndIsSentWithAThumbnail() throws Exception {
        File clip = new File(phone.app.getCacheDir(), "clip.mp4");
        // 3000 zero bytes are enough for the flow; the test only checks that a non-empty thumbnail
        // file is made, not that it is a real picture.
        Files.write(clip.toPath(), new byte[3000]);
        phone.tap("imgAttachmentt").tap("btnSelectVideo").pick(clip);
        phone.type("edit", "My clip").tap("button1").waitMs(2500);
        MessageModel sent = only(SocketKeys.ContentTypes.Video);
        // The video is sent from where it was picked, not copied: its raw url is the picked file's
        // own path.
        assertEquals(clip.getAbsolutePath(), sent.getRawUrl());
        assertTrue(new File(sent.getThumbnailUrl()).length() > 0);
        assertEquals("My clip", bobGets("4").get("m").getAsString());
    }

    @Test
    public void audioIsRecordedDeletedOrPlayedBackAndSaved() throws Exception {
        File audios = new File(Environment.getExternalStorageDirectory(), "Key/Audios");
        // Two taps on the record button start and stop one recording about 500 ms long.
        phone.tap("imgVoice").tap("imgRecord").waitMs(500).tap("imgRecord");
        assertEquals(1, audios.list().length);
        phone.tap("imgDelete");
        // Delete must remove the recorded file itself, not just close the screen; the next
        // assertion checks that it returns to the chat.
        assertEquals(0, audios.list().length);
        assertEquals(ChatActivity.class, phone.current().getClass());

        phone.tap("imgVoice").tap("imgRecord").waitMs(500).tap("imgRecord").tap("imgPlay");
        // While a clip plays, the play button's drawable is the pause icon; the assertion reads
        // which resource the drawable came from.
        assertEquals(R.mipmap.pause_button, shadowOf(((ImageView) phone.find("imgPlay")).getDrawable()).getCreatedFromResId());
        phone.waitMs(1200).menu("action_save").waitMs(2500);
        MessageModel sent = only(SocketKeys.ContentTypes.Audio);
        // The saved recording stays in the same Key/Audios folder it was recorded into.
        assertEquals(audios, new File(sent.getRawUrl()).getParentFile());
        JsonObject got = bobGets("3");
        assertArrayEquals(Files.readAllBytes(new File(sent.getRawUrl()).toPath()), download(got.get("raw").getAsString()));
    }

    @Test
    public void locationIsSentOnlyWhenKnownAndItsRowOpensTheMap() throws Exception {
        // With no location known yet, the map button must send nothing.
        phone.tap("imgAttachmentt").tap("btnMap").waitMs(500);
        assertTrue(messages().isEmpty());

        phone.location(41.0082, 28.9784).tap("imgAttachmentt").tap("btnMap").waitMs(1500);
        // The message text is latitude and longitude joined by a comma with no space, for example
        // 41.0082 and 28.9784 give "41.0082,28.9784".
        assertEquals("41.0082,28.9784", only(SocketKeys.ContentTypes.Location).getMessage());
        assertEquals("41.0082,28.9784", bobGets("5").get("m").getAsString());
        phone.tap("imgMessage");
        assertEquals(MapsActivity.class, phone.current().getClass());
        // The map screen's title shows the same pair with a comma and a space.
        assertEquals("41.0082, 28.9784", phone.text("txtTitle"));
    }

    @Test
    public void receivedMediaIsDownloadedIntoTheKeyFolderAndOpens() throws Exception {
        File picture = io.github.memfis19.annca.internal.ui.camera.CameraActivity.takePicture(phone.app);
        // Bob sends a captioned image and an audio file into this session; the phone must store
        // both as not yet downloaded rows.
        bob.sendFile(sid, "2", "From Bob", picture);
        bob.sendFile(sid, "3", "", recording("#!AMR\n|||||"));
        phone.waitMs(1500);

        // Only the image row is expected to have a download button at this point.
        phone.tap("imgDownlad").waitMs(1500);
        MessageModel image = only(SocketKeys.ContentTypes.Image);
        assertTrue(image.isDownloaded());
        // Downloads land under Key/Images in external storage, and the content must match Bob's
        // original byte for byte.
        assertTrue(image.getLocalPath().startsWith(new File(Environment.getExternalStorageDirectory(), "Key/Images/").getPath()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(image.getLocalPath()).toPath()));
        phone.tap("imgMessage");
        assertEquals(ImagePreviewActivity.class, phone.current().getClass());
        phone.back();

        // The first play tap on an audio row that is not yet downloaded downloads it; the second
        // tap plays it through the shared static player.
        phone.tap("imgPlay").waitMs(1500);
        assertTrue(only(SocketKeys.ContentTypes.Audio).isDownloaded());
        phone.tap("imgPlay");
        assertTrue(BaseChatActivitiy.sMediaPlayer.isPlaying());

        bob.sendFile(sid, "4", "", picture);
        // The same row's download button is tapped twice: the first tap downloads, and the second
        // opens the downloaded file in the library's preview screen.
        phone.waitMs(1500).tap("imgDownlad#1").waitMs(1500).tap("imgDownlad#1");
        assertEquals("io.github.memfis19.annca.internal.ui.preview.PreviewActivity", phone.current().getClass().getName());
    }

    /** Each content type and direction has its own row; an incoming location is the one no job sends. */
    @Test
    public void everyContentTypeAndDirectionGetsItsOwnRow() throws Exception {
        ChatActivity chat = (ChatActivity) phone.current();
        Class<?>[] sentRows = {MessageSendHolder.class, ImageSendHolder.class, AudioSendHolder.class, VideoSendHolder.class, LocationSendHolder.class};
        Class<?>[] incomingRows = {MessageIncomeHolder.class, ImageIncomeHolder.class, AudioIncomeHolder.class, VideoIncomeHolder.class, LocationIncomeHolder.class};
        // Two rows are added per content type, first one that is turned incoming, then one that
        // stays sent. Positions therefore alternate incoming and sent, and pair i sits at
        // positions 2i and 2i+1.
        for (SocketKeys.ContentTypes type : SocketKeys.ContentTypes.values()) {
            MessageModel incoming = chat.addMessageToRealm("1.5,2.5", "", type, "/none.png");
            chat.addMessageToRealm("1.5,2.5", "", type, "/none.png");
            Realm.getDefaultInstance().executeTransaction(realm -> {
                MessageModel stored = realm.where(MessageModel.class).equalTo("localId", incoming.getLocalId()).findFirst();
                // Each incoming row is given its own service message id, built from its type
                // value, so no two incoming rows share one.
                stored.setIsSend(SocketKeys.MessageType.Incoming.getValue());
                stored.setServiceMessageId("m" + type.getValue());
            });
        }
        phone.waitMs(300);
        RecyclerView list = (RecyclerView) phone.find("recyMessages");
        // Ten positions cover five types with two directions each. Scrolling to each position
        // first makes RecyclerView bind a holder, since findViewHolderForAdapterPosition returns
        // only rows that are laid out.
        for (int i = 0; i < 10; i++) {
            list.scrollToPosition(i);
            phone.waitMs(50);
            // For example, i = 3 is odd, so it picks sentRows[3 / 2] = sentRows[1],
            // ImageSendHolder. This relies on values() listing the types in the same order as the
            // arrays.
            Class<?> expected = (i % 2 == 0 ? incomingRows : sentRows)[i / 2];
            assertEquals(expected, list.findViewHolderForAdapterPosition(i).getClass());
        }
    }

    /** The ring follows its own upload only; the end of the upload marks the message sent. */
    @Test
    public void uploadProgressShowsOnItsRowAndItsEndMarksTheImageSent() throws Exception {
        // A real camera image is sent through the UI first, with no caption; then a second image
        // is added directly and appears as the last row.
        phone.tap("imgCamera").tap("button1").tap("button1").waitMs(2500);
        ChatActivity chat = (ChatActivity) phone.current();
        File picture = io.github.memfis19.annca.internal.ui.camera.CameraActivity.takePicture(phone.app);
        MessageModel image = chat.addMessageToRealm("", picture.getAbsolutePath(), SocketKeys.ContentTypes.Image, null);
        phone.waitMs(300);
        RecyclerView list = (RecyclerView) phone.find("recyMessages");
        // The ring belongs to the last row, the image added just above.
        View ring = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.circleView);

        // An event for a different transaction id, one higher, must leave this row's ring hidden.
        EventBus.getDefault().post(new MyMessageEvent(40, image.getTransetionID() + 1));
        phone.waitMs(100);
        assertEquals(View.INVISIBLE, ring.getVisibility());
        EventBus.getDefault().post(new MyMessageEvent(40, image.getTransetionID()));
        phone.waitMs(100);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // The ring shows exactly the posted 40 percent, and the message is still waiting rather
        // than sent.
        assertEquals(40f, ((at.grabner.circleprogress.CircleProgressView) ring).getCurrentValue(), 0f);
        assertEquals(SocketKeys.SocketMessageState.Waiting.getValue(), stateOf(image));

        // A 100 percent event for the row's own transaction both hides the ring and flips the
        // stored state to sent.
        EventBus.getDefault().post(new MyMessageEvent(100, image.getTransetionID()));
        phone.waitMs(100);
        assertNotEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(SocketKeys.SocketMessageState.Sent.getValue(), stateOf(image));
    }

    // ---- the phone's side ----

    private String stateOf(MessageModel message) {
        // Reads the state from Realm by local id, so it sees what the event handlers wrote.
        return Realm.getDefaultInstance().where(MessageModel.class).equalTo("localId", message.getLocalId()).findFirst().getMessageState();
    }

    private List<MessageModel> messages() {
        return Realm.getDefaultInstance().where(MessageModel.class).equalTo("sessionID", sid).findAll();
    }

    private MessageModel only(SocketKeys.ContentTypes type) {
        List<MessageModel> found = Realm.getDefaultInstance().where(MessageModel.class)
                .equalTo("sessionID", sid).equalTo("contentType", type.getValue()).findAll();
        // Fails unless exactly one message of the type exists in this session, so the helper also
        // catches duplicate sends or inserts.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private File recording(String content) throws Exception {
        // The temporary file gets an .amr suffix, and its content is whatever ASCII text the
        // caller passes; the player tests use the content only to tell clips apart.
        File file = File.createTempFile("bob", ".amr");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    // ---- Bob's side ----

    /** The one message of that content type Bob got, its m and md urls decrypted as his app does. */
    private JsonObject bobGets(String contentType) {
        JsonObject found = null;
        // Scans every message Bob received and keeps those whose ct value equals the requested
        // content type code.
        for (JsonObject item : bob.items("get.message")) {
            if (!item.get("ct").getAsString().equals(contentType)) continue;
            // A second match fails here, so Bob must have received each type exactly once.
            assertNull(found);
            found = new JsonObject();
            found.addProperty("m", bob.decrypt(item.get("m").getAsString()));
            // Only items carrying md get a decrypted raw url; location messages carry none, so
            // callers read raw only for file types.
            if (item.has("md")) found.addProperty("raw", bob.decrypt(item.getAsJsonObject("md").get("raw").getAsString()));
        }
        assertNotNull(found);
        // nothing went out twice as a text
        assertEquals(0, bob.items("get.message").stream().filter(item -> item.get("ct").getAsString().equals("1")).count());
        return found;
    }

    private byte[] download(String url) throws Exception {
        // The response is closed by try-with-resources after its body is read in full.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** A paused clip plays on; a closed recorder screen lets go of its player, its recorder and the connection. */
    @Test
    public void pausedClipPlaysOnAndTheClosedRecorderScreenLetsGoOfItsMediaAndTheConnection() throws Exception {
        // A new connection subject, which only the chat and the recorder screen watch.
        RxSocketConnection.getInstance().setObservable();
        phone.tap("imgVoice").tap("imgRecord").waitMs(500).tap("imgRecord");
        // Reads the private mediaPlayer field of the recorder screen by reflection, for the
        // recording just made.
        MediaPlayer player = getField(phone.current(), "mediaPlayer");
        // As a device's player does, it refuses calls made in the wrong state.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Play, wait, pause, then play again, which must resume the paused clip. Under EMULATE, a
        // start in the wrong state would throw here instead of passing silently.
        phone.tap("imgPlay").waitMs(300).tap("imgPlay").tap("imgPlay");
        assertTrue(player.isPlaying());
        phone.tap("imgDelete");
        // END is the state a released player reaches, so deleting the recording must release its
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        phone.tap("imgVoice");
        // No observers must remain on the subject installed at the start of the test.
        assertFalse(RxSocketConnection.getInstance().getObservable().hasObservers());
        phone.tap("imgRecord");
        // The recorder field is read while recording is in progress, so that back then has to
        // release a recorder that is still running.
        MediaRecorder recorder = getField(phone.current(), "myAudioRecorder");
        phone.back();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) shadowOf(recorder)).getState());
    }

    /** Media rows follow the bus while shown and let go of it when the chat closes. */
    @Test
    public void mediaRowsLetGoOfTheBusWhenTheChatCloses() throws Exception {
        ChatActivity chat = (ChatActivity) phone.current();
        for (SocketKeys.ContentTypes type : SocketKeys.ContentTypes.values()) {
            MessageModel incoming = chat.addMessageToRealm("1.5,2.5", "", type, "/none.png");
            chat.addMessageToRealm("1.5,2.5", "", type, "/none.png");
            Realm.getDefaultInstance().executeTransaction(realm -> realm.where(MessageModel.class)
                    .equalTo("localId", incoming.getLocalId()).findFirst().setIsSend(SocketKeys.MessageType.Incoming.getValue()));
        }
        phone.waitMs(300);
        RecyclerView list = (RecyclerView) phone.find("recyMessages");
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        // Only attached children are collected, so the check covers the rows that are actually
        // shown.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildViewHolder(list.getChildAt(i)));
        // At least one shown row must be registered while the chat is open; otherwise the next
        // check would prove nothing.
        assertTrue(rows.stream().anyMatch(EventBus.getDefault()::isRegistered));
        phone.back();
        assertFalse(rows.stream().anyMatch(EventBus.getDefault()::isRegistered));
    }

    /** Play on another clip plays that one, the row it replaced shows play, a replaced or finished player is released, a bad clip leaves none. */
    @Test
    public void playOnAnotherAudioRowPlaysItsOwnClip() throws Exception {
        ChatActivity chat = (ChatActivity) phone.current();
        File[] clips = {recording("#!AMR\n1"), recording("#!AMR\n2"), recording("#!AMR\n3"), recording("#!AMR\n4"), recording("bad")};
        // The fifth clip is set to throw IOException when it is set as the data source, which
        // stands in for an unplayable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clips[4].getAbsolutePath()), new IOException("corrupt"));
        for (int i = 0; i < clips.length; i++) {
            MessageModel audio = chat.addMessageToRealm("", clips[i].getAbsolutePath(), SocketKeys.ContentTypes.Audio, null);
            // Clips 2 and 3 become incoming, and 0, 1 and 4 keep the sent value. Each is marked
            // downloaded with its local path set to its raw path, so play goes straight to
            // playback without a download.
            boolean incoming = i == 2 || i == 3;
            Realm.getDefaultInstance().executeTransaction(realm -> {
                MessageModel stored = realm.where(MessageModel.class).equalTo("localId", audio.getLocalId()).findFirst();
                stored.setIsSend(incoming ? SocketKeys.MessageType.Incoming.getValue() : 1);
                stored.setDownloaded(true);
                stored.setLocalPath(stored.getRawUrl());
            });
        }
        phone.waitMs(300);
        // The loop runs for row 1 and row 3. Button #n plays clips[n - 1], so the first pass
        // switches from sent row 1 to row 2 (clips[1]), and the second switches from incoming row
        // 3 to row 4 (clips[3]).
        for (int row = 1; row <= 3; row += 2) {
            phone.tap("imgPlay#" + row).waitMs(200);
            MediaPlayer first = BaseChatActivitiy.sMediaPlayer;
            phone.tap("imgPlay#" + (row + 1)).waitMs(200);
            assertEquals(DataSource.toDataSource(clips[row].getAbsolutePath()), shadowOf(BaseChatActivitiy.sMediaPlayer).getDataSource());
            assertEquals(R.mipmap.play, shadowOf(((ImageView) phone.find("imgPlay#" + row)).getDrawable()).getCreatedFromResId());
            assertTrue(BaseChatActivitiy.sMediaPlayer.isPlaying());
            // Starting the second clip must release the first player, not just stop it.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
            MediaPlayer second = BaseChatActivitiy.sMediaPlayer;
            phone.waitMs(1500);
            // After 1500 ms the short clip has finished, and completion must both release the
            // player and clear the static field.
            assertNull(BaseChatActivitiy.sMediaPlayer);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        }
        phone.tap("imgPlay#5");
        // The bad clip fails when its data source is set, so no player may be left behind and the
        // row keeps its play icon.
        assertNull(BaseChatActivitiy.sMediaPlayer);
        assertEquals(R.mipmap.play, shadowOf(((ImageView) phone.find("imgPlay#5")).getDrawable()).getCreatedFromResId());
    }

    /** A clip that leaving the chat stopped plays again from its row on return. */
    @Test
    public void aClipStoppedByLeavingTheChatPlaysAgainOnReturn() throws Exception {
        ChatActivity chat = (ChatActivity) phone.current();
        MessageModel audio = chat.addMessageToRealm("", recording("#!AMR\n1").getAbsolutePath(), SocketKeys.ContentTypes.Audio, null);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(MessageModel.class)
                .equalTo("localId", audio.getLocalId()).findFirst().setIsSend(1));
        phone.waitMs(300).tap("imgPlay#1").waitMs(200);
        // As a device's player does, it refuses calls once released.
        shadowOf(BaseChatActivitiy.sMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Opening the recorder screen and coming back leaves and reenters the chat. The play tap
        // must then build a new player instead of reusing the released one.
        phone.tap("imgVoice").back().tap("imgPlay#1").waitMs(200);
        assertTrue(BaseChatActivitiy.sMediaPlayer.isPlaying());
    }

    /** A sent image or video row shows the caption of the message it shows after one without. */
    @Test
    public void captionShowsOnARowThatFirstHadNone() throws Exception {
        ChatActivity chat = (ChatActivity) phone.current();
        RecyclerView list = (RecyclerView) phone.find("recyMessages");
        for (SocketKeys.ContentTypes type : new SocketKeys.ContentTypes[]{SocketKeys.ContentTypes.Image, SocketKeys.ContentTypes.Video}) {
            // The captionless message is added first and the captioned one second, so the
            // captioned message ends up in the last shown row.
            MessageModel bare = chat.addMessageToRealm("", "", type, "/none.png");
            chat.addMessageToRealm("Sunset", "", type, "/none.png");
            phone.waitMs(300);
            Realm.getDefaultInstance().executeTransaction(realm -> realm.where(MessageModel.class)
                    .equalTo("localId", bare.getLocalId()).findFirst().setWillBeRevoke(true));
            phone.waitMs(300);
            View caption = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.txtCaption);
            assertEquals(View.VISIBLE, caption.getVisibility());
        }
    }

    /** The end of an upload marks its image sent though the chat that sent it has closed. */
    @Test
    public void uploadEndMarksAnImageSentAfterItsChatCloses() throws Exception {
        phone.tap("imgCamera").tap("button1").tap("button1").waitMs(2500);
        // The image is added while the chat is open, and the chat is then closed before its upload
        // finishes.
        MessageModel away = ((ChatActivity) phone.current()).addMessageToRealm("", "", SocketKeys.ContentTypes.Image, "/none.png");
        phone.back();
        // With the chat already closed, this 100 percent event must still update the message in
        // Realm to sent.
        EventBus.getDefault().post(new MyMessageEvent(100, away.getTransetionID()));
        phone.waitMs(100);
        assertEquals(SocketKeys.SocketMessageState.Sent.getValue(), stateOf(away));
    }
}
