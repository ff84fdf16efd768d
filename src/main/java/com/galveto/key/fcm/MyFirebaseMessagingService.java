/*
 * Turns incoming data messages into one system notification, whose tap opens a screen chosen from
 * the cached token and user-id state. onMessageReceived parses the JSON held under the "message"
 * data key and passes its title, text and sid to sendNotification. sendNotification picks the
 * target activity, wraps it in a PendingIntent and posts the notification.
 */
package com.galveto.key.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.utility.MyLog;
import com.galveto.key.R;
import com.galveto.key.activities.MainActivity;
import com.galveto.key.activities.ProfileCompleteActivity;
import com.galveto.key.utility.CacheUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Server";

    /**
     * Both flags are recomputed on every sendNotification call, so they only hold the state read
     * for the latest message.
     */
    boolean hasUserID;
    boolean hasToken;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MyLog.M( remoteMessage.getFrom() );

        if (remoteMessage.getData().size() > 0) {
            try {
                // The "message" value is itself a JSON string; if title, message or sid is
                // missing, the JSONException is caught and no notification is shown.
                JSONObject data = new JSONObject( remoteMessage.getData().get( "message" ) );
                String title = data.getString( "title" );
                String text = data.getString( "message" );
                String sessionChatId = data.getString("sid");
                sendNotification(title, text,sessionChatId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String title, String text,String sessionChatId) {

        hasUserID = CacheUtility.hasUserId( getApplicationContext() );
        hasToken =    ! CacheUtility.getToken( getApplicationContext() ).isEmpty();

        Intent intent;

        // A stored token with no user id sends the tap to profile completion; every other case
        // opens the main screen with the chat session id as an extra.
        if ( hasToken && ! hasUserID)
            intent = new Intent(this, ProfileCompleteActivity.class);
        else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("message_session_id",sessionChatId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // While profile completion is the active screen, the target is replaced by an Intent that
        // names no activity.
        if(ProfileCompleteActivity.class.isInstance(AppControl.ActiveActivity))
            intent = new Intent();

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras, so the sid from the newest message wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 23 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT );


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon( R.mipmap.ic_notification )
                .setContentTitle( title)
                .setContentText( text )
                .setAutoCancel(true)
                .setColor(  ContextCompat.getColor( this , R.color.colorMain ))
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 23 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(23/* ID of notification */, notificationBuilder.build());
    }
}
