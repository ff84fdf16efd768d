/*
 * Application entry point that sets up process-wide state before any activity runs and shows
 * message notifications. onCreate starts crash reporting and the default Realm configuration,
 * loads cached user data and timers into static holders, builds lookup maps, and registers itself
 * with the socket singleton as a notification listener. Incoming messages reach showNotification,
 * which builds the text from the content type and the blur setting. It then either posts that text
 * through sendNotification or asks the socket about an unknown sender. A RestBuilder callback
 * triggers restart, which wipes local data and relaunches the app.
 */
package com.galveto.key.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.galveto.inviand.ffmpeg.FileUtils;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.rest.RestBuilder;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.socket.callback.SocketNotificationListener;
import com.galveto.inviand.utility.AppControl;
import com.galveto.key.R;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.activities.MainActivity;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class KeyApplication extends MultiDexApplication implements SocketNotificationListener {


    /**
     * Shared group-summary builder set up by initNotifiction; sendNotification builds its own
     * local builder of the same name instead of using this one.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationCompat.InboxStyle inboxStyle;
    public NotificationManagerCompat notificationManager;


    public int count = 1;
    /**
     * Maps the stored auto-revoke option (1 to 4) to the value placed in
     * AppParameters.sAutoRevokeTimer; filled by prepareHashMaps.
     */
    private Map<Integer, Integer> mMapAutoRevokeTime;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // Realm.init must come before the configuration below and before any
        // Realm.getDefaultInstance call, including those in CacheUtility and showNotification.
        Realm.init(this);
        byte[] key = new byte[64];
        // When the schema version differs and a migration would be needed, the stored database is
        // deleted instead, so cached messages and contacts are lost on such upgrades.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("keymessenger")
                .schemaVersion(AppControl.REALM_VERSION)
                .encryptionKey(key)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        AppControl.PushToken = CacheUtility.getPushToken(getApplicationContext());
        SocketKeys.SS_TEXT = getString(R.string.took_ss);
        // Fills UserAccount from preferences so the rest of the app sees the cached login at once.
        CacheUtility.loadUserPref(getApplicationContext());
        FileUtils.createApplicationFolder();
        AppParameters.sIsLoaded = false;
        // Must run before the auto-revoke lookup below, which reads mMapAutoRevokeTime.
        prepareHashMaps();
        initNotifiction();


        int interval = CacheUtility.getAutoRevokeTimer(getApplicationContext());

        // 23 is the getter's default for "never set" and is kept as is; any other stored value is
        // looked up, so a stored 3 gives 30.
        if (interval != 23)
            AppParameters.sAutoRevokeTimer = mMapAutoRevokeTime.get(interval);
        else
            AppParameters.sAutoRevokeTimer = 23;


        AppParameters.sCountry = Locale.getDefault().getCountry();
        AppParameters.sDisplayLanguage = Locale.getDefault().getLanguage();


        AppParameters.sLockType = CacheUtility.getDefaultLockType(getApplicationContext());


        RestBuilder restBuilder = new RestBuilder();
        // When RestBuilder invokes this callback, all local data is wiped and the process
        // restarts.
        restBuilder.setCallBack(() -> {
            restart();
        });


        // singleton: register notification listener
        SocketIntance.getInstance().addNotificationListener(this);


    }


    /**
     * Clears local data before relaunching, so the new process starts without a user.
     * System.exit(0) ends this process right after the launch intent is sent.
     */
    public void restart() {
        // delete all cached preferences and local data
        CacheUtility.clearAll(getApplicationContext());

        // restart application
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
        ComponentName componentName = intent.getComponent();
        // makeRestartActivityTask clears any existing task and starts the launcher activity as its
        // root.
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(mainIntent);
        System.exit(0);
    }


    public void initNotifiction() {

        // Configures one reusable group-summary notification with an inbox style and a reply
        // action that opens MainActivity.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle("Key")
                .setAutoCancel(true)
                .setGroup("key_grop")
                .setGroupSummary(true);

        inboxStyle = new NotificationCompat.InboxStyle();
        notificationBuilder.setStyle(inboxStyle);

        notificationManager = NotificationManagerCompat.from(this);

        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorMain));

        Intent viewIntent = new Intent(this, MainActivity.class);
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(this, 0, viewIntent, Intent.FLAG_ACTIVITY_NEW_TASK);


        notificationBuilder.addAction(R.mipmap.ic_noti_reply, getString(R.string.reply), viewPendingIntent);

    }

    @Override
    public void showNotification(MessageModel messageModel) {


        // Looks up the sender by session id; the instance is closed at the end, after
        // contactModel's values have been read.
        Realm realm = Realm.getDefaultInstance();
        ContactModel contactModel = realm.where(ContactModel.class)
                .equalTo("sessionId", messageModel.getSessionID())
                .findFirst();


        // These code points are above 0xFFFF, so getEmojiByUnicode turns each one into a two-char
        // surrogate pair.
        int pictureFace = 0x01F4F7;
        String pictureFaceString = getEmojiByUnicode(pictureFace);

        int videoFace = 0x01F4F9;
        String videoFaceString = getEmojiByUnicode(videoFace);

        int voiceFace = 0x01F3A4;
        String voiceFaceString = getEmojiByUnicode(voiceFace);

        int locationFace = 0x01F4CC;
        String locationFaceString = getEmojiByUnicode(locationFace);

        String messageText = "";

        // With blur on, text messages show a fixed string and media types show an encrypted label
        // instead of the clear one. Any other content type falls through to the raw message, even
        // when blur is on.
        if (messageModel.getContentType().equals(SocketKeys.ContentTypes.Message.getValue())) {

            if (CacheUtility.blured(KeyApplication.this))
                messageText = getString(R.string.encrypted_notification_text);
            else
                messageText = messageModel.getMessage();
        } else if (messageModel.getContentType().equals(SocketKeys.ContentTypes.Image.getValue())) {

            if (CacheUtility.blured(KeyApplication.this))
                messageText = pictureFaceString + " " + getString(R.string.encrypted_notification_image);
            else
                messageText = pictureFaceString + " " + getString(R.string.clear_notification_image);

        } else if (messageModel.getContentType().equals(SocketKeys.ContentTypes.Audio.getValue())) {

            if (CacheUtility.blured(KeyApplication.this))
                messageText = voiceFaceString + " " + getString(R.string.encrypted_notification_audio);

            else
                messageText = voiceFaceString + " " + getString(R.string.clear_notification_audio);

        } else if (messageModel.getContentType().equals(SocketKeys.ContentTypes.Video.getValue())) {

            if (CacheUtility.blured(KeyApplication.this))
                messageText = videoFaceString + " " + getString(R.string.encrypted_notification_video);

            else
                messageText = videoFaceString + " " + getString(R.string.clear_notification_video);

        } else if (messageModel.getContentType().equals(SocketKeys.ContentTypes.Location.getValue())) {


            if (CacheUtility.blured(KeyApplication.this))
                messageText = locationFaceString + " " + getString(R.string.encrypted_notification_location);
            else
                messageText = locationFaceString + " " + getString(R.string.clear_notification_location);

        } else {
            messageText = messageModel.getMessage();
        }


        // A known contact gets a notification titled with the nickname, or with the msisdn when no
        // nickname is set. An unknown sender gets no notification here; the socket is asked for
        // that user's details instead.
        if (contactModel != null) {


            sendNotification(contactModel.getNickName() != null ? contactModel.getNickName() : contactModel.getMsisdn(),
                    messageText, messageModel.getSessionID(), contactModel.getProfileImage());

        } else SocketIntance.getInstance().getUser(messageModel.getSessionID());
        realm.close();
    }

    private void sendNotification(String title, String message, String sid, String profileImage) {


        // With blur on, the content intent is an empty Intent, so tapping the notification carries
        // neither ChatActivity nor the session id.
        boolean isBlur = CacheUtility.blured(KeyApplication.this);

        Intent intent = new Intent(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("message_session_id", sid);

        // The fixed request code 23 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras, so it points at the latest session.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 23 /* Request code */, isBlur ? new Intent() : intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Bitmap theBitmap = null;

        try {
            // get() blocks the calling thread until Glide has a 100x100 bitmap. On failure the
            // exception is printed and theBitmap stays null, so the notification has no large
            // icon.
            theBitmap = Glide.with(this).load(profileImage).asBitmap().into(100, 100).get();
        } catch (final ExecutionException e) {
            e.printStackTrace();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this).setLargeIcon(theBitmap)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(this, R.color.colorMain))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 23, each new message notification replaces the previous one rather
        // than stacking.
        notificationManager.notify(23 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Character.toChars returns one char for code points up to 0xFFFF and two for higher ones, so
     * 0x01F4F7 becomes a two-char string.
     */
    public String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }


    /**
     * Fills the gender labels keyed "1" and "2", the auto-revoke map and the screen-saver map with
     * fixed option-to-value pairs; for example, screen-saver option 4 maps to 45.
     */
    private void prepareHashMaps() {

        AppParameters.sMapGender = new HashMap<>();
        AppParameters.sMapGender.put("1", getString(R.string.male));
        AppParameters.sMapGender.put("2", getString(R.string.famale));


        mMapAutoRevokeTime = new HashMap<>();
        mMapAutoRevokeTime.put(1, 5);
        mMapAutoRevokeTime.put(2, 15);
        mMapAutoRevokeTime.put(3, 30);
        mMapAutoRevokeTime.put(4, 60);


        // Adds entries to an existing AppParameters map rather than creating a new one, so each
        // run of onCreate adds or overwrites these keys.
        AppParameters.mapScreenSaverTimes.put(1, 5);
        AppParameters.mapScreenSaverTimes.put(2, 10);
        AppParameters.mapScreenSaverTimes.put(3, 15);
        AppParameters.mapScreenSaverTimes.put(4, 45);
        AppParameters.mapScreenSaverTimes.put(5, 60);


    }
}
