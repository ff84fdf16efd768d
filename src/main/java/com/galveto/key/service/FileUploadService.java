/*
 * Uploads one file per start command, and marks the matching sent image message as Sent once its
 * upload reaches full progress. onStartCommand copies the path, content type, session id,
 * transaction id and message from the intent extras into a ChatBuilder-built FileUploadHelper and
 * calls sendFile. While the service lives, it is registered on the default EventBus, and
 * onEventMainThread updates Realm for progress events at or above 100. Binding is not supported,
 * so it runs only as a started service.
 */
package com.galveto.key.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.key.rest.FileUploadHelper;
import com.galveto.key.rest.builder.ChatBuilder;
import com.galveto.key.utility.MyMessageEvent;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.io.File;

public class FileUploadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // The service hears its uploads' progress, so an upload's end is seen whether or not a
        // chat row shows the message.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File nFile = new File(intent.getStringExtra("file"));

        FileUploadHelper fileUploadHelper = new ChatBuilder()
                .setFile(nFile)
                .setContentType(intent.getStringExtra("getContentType"))
                .setSessionId(intent.getStringExtra("getSessionID"))
                .setTransectionId(intent.getIntExtra("getTransetionID", 0))
                .setMessage(intent.getStringExtra("getMessage"))
                .setUrl("https://www.chatservice.example/message/file")
                .build();
        fileUploadHelper.sendFile();
        // START_NOT_STICKY means that if the process is killed mid-upload, the system does not
        // recreate the service, so the upload is not retried on its own.
        return START_NOT_STICKY;
    }

    /**
     *  upload finished, mark the image message as sent; profile and help uploads carry
     *  transaction id 0, as received messages do, so only sent messages match
     */
    public void onEventMainThread(MyMessageEvent event) {
        // Partial progress is ignored: 99.5 does nothing, while 100.0 runs the update.
        if (event.progress >= 100.0) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(r -> {
                // findFirst updates at most one row; when no sent image has this transaction id,
                // the transaction commits with no change.
                MessageModel messageModel = r.where(MessageModel.class)
                        .equalTo("transetionID", event.tid)
                        .equalTo("isSend", SocketKeys.MessageType.SentMessage.getValue())
                        .equalTo("contentType", SocketKeys.ContentTypes.Image.getValue()).findFirst();
                if (messageModel != null)
                    messageModel.setMessageState(SocketKeys.SocketMessageState.Sent.getValue());
            });
            realm.close();
        }
    }
}
