/*
 * Syncs local Realm message state with the chat socket, handling one intent at a time on the
 * IntentService worker thread. An "action_type" extra of 1 reports every Delivered incoming
 * message of the session in "sid" as Read. Any other value, including a missing extra, flushes the
 * outbox: it resends waiting text and location messages one frame each, sends one revoke frame for
 * all rows marked for revoke, and sends each unsent screenshot notice. On the send path, rows
 * change only in socket success callbacks, so rows whose send fails stay for the next run.
 */
package com.galveto.key.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.realm.ScreenShotModel;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.socket.models.BaseSocketModel;
import com.galveto.inviand.socket.models.PostRevoke;
import com.galveto.inviand.socket.models.ReportModel;
import com.galveto.inviand.socket.models.SocketSendMessageModel;
import com.galveto.inviand.utility.Encryptor;
import com.galveto.inviand.utility.MyLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ReadMessageService extends IntentService {

    private static int ACTION_TYPE_READ = 1;
    private static int ACTION_TYPE_SEND = 2;

    /**
     * Set from each intent before either path runs; loadUnReadMessage reads it to pick the
     * session.
     */
    private String sid;

    private Gson gson = new Gson();

    public ReadMessageService() {
        super("ReadMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        int actionType = intent.getIntExtra("action_type", 0);
        sid = intent.getStringExtra("sid");
        // Only the value 1 is tested here, so every other value takes the send path.
        if (actionType == ACTION_TYPE_READ) {
            loadUnReadMessage();
        }
        else {
            sendWaitingMessages();
        }
    }

    private void sendWaitingMessages() {

        // Only outgoing messages that are still Waiting and not marked for revoke are resent;
        // marked ones go in the revoke frame below. Files wait for their upload, not the socket.
        Realm workerRealm = Realm.getDefaultInstance();
        RealmResults<MessageModel> waitingMessages = workerRealm.where(MessageModel.class)
                .equalTo("isSend", SocketKeys.MessageType.SentMessage.getValue())
                .equalTo("willBeRevoke", false)
                .equalTo("messageState", SocketKeys.SocketMessageState.Waiting.getValue())
                .in("contentType", new String[]{SocketKeys.ContentTypes.Message.getValue(), SocketKeys.ContentTypes.Location.getValue()})
                .findAll();

        // Each waiting message becomes its own "post.message" frame with a single data item: the
        // text encrypted by Encryptor and the transaction id as a string.
        if (waitingMessages.size() > 0) {
            for (MessageModel messageModel:waitingMessages) {

                BaseSocketModel<SocketSendMessageModel> baseModel = new BaseSocketModel<SocketSendMessageModel>();
                int tid = messageModel.getTransetionID();
                SocketSendMessageModel socketModel = new SocketSendMessageModel();
                socketModel.contentType = messageModel.getContentType();
                socketModel.message = Encryptor.encrypt(messageModel.getMessage());
                socketModel.sessionId = messageModel.getSessionID();
                socketModel.transectionId = String.valueOf(tid);
                baseModel.data.add(socketModel);
                baseModel.transectionType = "post.message";

                String sendObject = gson.toJson(baseModel);

                //send message

                SocketIntance.getInstance().sendMessage(sendObject,() -> {

                    // The success callback opens its own Realm, because workerRealm is closed when
                    // sendWaitingMessages ends. It parses the item's transaction id back to an int
                    // to find the row, and marks that row Sent.
                    for (int i = 0; i < baseModel.data.size(); i++) {

                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // The match is on transetionID alone, and the first row found is updated.
                        MessageModel m = realm.where(MessageModel.class)
                                .equalTo("transetionID",Integer.parseInt(baseModel.data.get(i).transectionId))
                                .findFirst();
                        m.setMessageState(SocketKeys.SocketMessageState.Sent.getValue());
                        realm.copyToRealmOrUpdate(m);
                        realm.commitTransaction();
                        realm.close();
                    }
                }, () -> {
                    // Failure only logs; the row stays Waiting, so the next send-path run resends
                    // it.
                    MyLog.M("ChatActivity.Invoke: Mesaj g\u00f6nderilemedi");
                });
            }
        }

        // Every row marked for revoke is included, whatever its direction, state or content type.
        RealmResults<MessageModel> willBeRevokeMessages = workerRealm.where(MessageModel.class)
                .equalTo("willBeRevoke", true)
                .findAll();

        if (willBeRevokeMessages.size() > 0) {

            BaseSocketModel<PostRevoke> baseModel = new BaseSocketModel<>();
            baseModel.transectionType = "post.message.revoke";
            List<Integer> localIds = new ArrayList<>();
            for (int i = 0; i < willBeRevokeMessages.size(); i++) {

                int localId = willBeRevokeMessages.get(i).getLocalId();
                localIds.add(localId);
                // The row is looked up again by localId to read its transaction id. For example,
                // marked rows in sessions "a" and "b" with transaction ids 7 and 9 give one frame
                // with data [{sid "a", tid "7"}, {sid "b", tid "9"}].
                MessageModel m = workerRealm.where(MessageModel.class)
                        .equalTo("localId", localId)
                        .findFirst();

                PostRevoke revokeModel = new PostRevoke();
                revokeModel.sid = willBeRevokeMessages.get(i).getSessionID();
                revokeModel.tid = String.valueOf(m.getTransetionID());
                baseModel.data.add(revokeModel);
            }

            String revokeObject = gson.toJson(baseModel);
            // Rows are deleted only in this success callback; if it never runs, they stay marked
            // and the next send-path run includes them again.
            SocketIntance.getInstance().sendMessage(revokeObject, () -> {

                Realm callbackRealm = Realm.getDefaultInstance();
                callbackRealm.executeTransaction(

                        (realm) -> {
                            // Deletes the rows this frame revoked, not any marked after it was built.
                            for (int localId : localIds)
                                realm.where(MessageModel.class).equalTo("localId", localId).findAll().deleteAllFromRealm();
                        });
                callbackRealm.close();
            });
        }

        //send screenshot
        RealmResults<ScreenShotModel> screenShotModels = workerRealm.where(ScreenShotModel.class).findAll();

        // Rows whose isSend is already true are skipped and left in Realm.
        for (int i = 0; i < screenShotModels.size(); i++) {

            ScreenShotModel model = screenShotModels.get(i);
            // Copied out because the callback may run after workerRealm closes. The callback
            // deletes every screenshot row with this session id, not just this one.
            String sessionId = model.getSessionId();
            if (!model.isSend()) {
                SocketIntance.getInstance().sendScreenShot(model.getSessionId(), () -> {
                    Realm callbackRealm = Realm.getDefaultInstance();
                    callbackRealm.executeTransaction(
                            (realm) -> {
                                realm.where(ScreenShotModel.class).equalTo("sessionId", sessionId).findAll().deleteAllFromRealm();
                            });
                    callbackRealm.close();
                });
            }
        }
        // Closing here invalidates the query results, which is why each callback uses only copied
        // values (frame items, localIds, sessionId) and its own Realm.
        workerRealm.close();
    }

    private void loadUnReadMessage() {
        Realm workerRealm = Realm.getDefaultInstance();
        RealmResults<MessageModel> cacheMessageList = workerRealm.where(MessageModel.class).equalTo("sessionID", sid).findAll();

        // The query narrows the session's messages to incoming ones still in the Delivered state.
        RealmResults<MessageModel> unreadMessages = cacheMessageList.where()
                .equalTo("isSend", SocketKeys.MessageType.Incoming.getValue())
                .equalTo("messageState", SocketKeys.SocketMessageState.Delivered.getValue()).findAll();

        String report = "";
        if (unreadMessages.size()>0) {

            BaseSocketModel<ReportModel> socketModel = new BaseSocketModel<>();

            // All reports go into one frame; report is re-serialized on each pass, so after the
            // loop it holds every item. For example, three unread messages give one frame with
            // three Read reports.
            for (MessageModel messageModel:unreadMessages) {
                final ReportModel reportModel = new ReportModel();
                reportModel.st = SocketKeys.SocketMessageState.Read.getValue();
                reportModel.mid = messageModel.getServiceMessageId();
                socketModel.data.add(reportModel);
                socketModel.transectionType = "post.message.report";
                report = gson.toJson(socketModel);
                // Each row is marked Read locally in its own transaction, found by
                // serviceMessageId, before the frame is sent and independent of the send's
                // outcome.
                workerRealm.executeTransaction(realm -> {
                    MessageModel myMessageModel = realm.where(MessageModel.class).equalTo("serviceMessageId", reportModel.mid).findFirst();
                    myMessageModel.setMessageState(SocketKeys.SocketMessageState.Read.getValue());
                    realm.copyToRealmOrUpdate(myMessageModel);
                });
            }
            // A single frame is sent with no callbacks; the send happens only when at least one
            // message was unread.
            SocketIntance.getInstance().sendMessage(report);
        }
        workerRealm.close();
    }
}
