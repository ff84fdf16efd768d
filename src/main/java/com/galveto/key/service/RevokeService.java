/*
 * Revokes every outgoing message stored in Realm in one socket frame, without reading the intent.
 * It collects all rows whose isSend is SentMessage, whatever their state or content type, and
 * builds one "post.message.revoke" frame from their session and transaction ids. On socket
 * success, it deletes exactly those rows in a fresh Realm; the failure callback does nothing.
 */
package com.galveto.key.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.socket.models.BaseSocketModel;
import com.galveto.inviand.socket.models.PostRevoke;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RevokeService extends IntentService {

    /**
     * Created once in the constructor and reused for each handled intent.
     */
    private Gson mGson;

    public RevokeService() {
        super("RevokeService");
        mGson = new Gson();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

         Realm workerRealm = Realm.getDefaultInstance();
         RealmResults<MessageModel> sentMessages = workerRealm.where(MessageModel.class)
                .equalTo("isSend", SocketKeys.MessageType.SentMessage.getValue())
                .findAll();

        // With no outgoing rows, nothing is sent and the Realm is just closed.
        if (sentMessages.size() > 0) {

            BaseSocketModel<PostRevoke> baseModel = new BaseSocketModel<>();
            baseModel.transectionType = "post.message.revoke";
            List<Integer> localIds = new ArrayList<>();
            for (int i=0; i < sentMessages.size(); i++) {

                // localIds keeps the ids in frame order so the callback deletes only these rows.
                // For example, rows with localIds 3 and 5 and transaction ids 12 and 14 give items
                // with tid "12" and "14".
                int localId = sentMessages.get(i).getLocalId();
                localIds.add(localId);
                MessageModel m = workerRealm.where(MessageModel.class)
                        .equalTo("localId", localId)
                        .findFirst();

                PostRevoke revokeModel = new PostRevoke();
                revokeModel.sid = sentMessages.get(i).getSessionID();
                revokeModel.tid = String.valueOf(m.getTransetionID());
                baseModel.data.add(revokeModel);
            }

            String revokeObject = mGson.toJson(baseModel);
            SocketIntance.getInstance().sendMessage(revokeObject,() -> {

                // A separate Realm is opened because workerRealm is closed right after the send
                // call returns.
                Realm callbackRealm = Realm.getDefaultInstance();
                callbackRealm.executeTransaction(

                        (realm) -> {
                            // Deletes the rows this frame revoked, not those stored since; on failure
                            // nothing changes, and a later run sends the same revokes again.
                            for (int localId : localIds)
                                realm.where(MessageModel.class).equalTo("localId", localId).findAll().deleteAllFromRealm();
                        });
                callbackRealm.close();
            }, () -> {} );
        }
        workerRealm.close();
    }
}
