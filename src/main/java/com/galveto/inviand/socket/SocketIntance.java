/*
 * Keeps one TCP connection to the chat server and maps its line-based JSON protocol onto the local
 * Realm database and the app's listeners. connectSocket opens the socket on a background task,
 * whose completion sends a post.login line and then starts a reader thread; each line read is
 * passed to handleMessage, which dispatches on the "tt" field to store, update or delete messages
 * and contacts and to notify listeners. Outgoing commands go through sendMessage, which writes one
 * line on an AsyncTask only while the socket reports connected. The socket, writer, reader,
 * listeners and selected session id are shared state on the single instance.
 */
package com.galveto.inviand.socket;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galveto.inviand.callback.CallBack;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.realm.ScreenShotModel;
import com.galveto.inviand.socket.callback.PrivacyListener;
import com.galveto.inviand.socket.callback.SocketConnectionListener;
import com.galveto.inviand.socket.callback.SocketNotificationListener;
import com.galveto.inviand.socket.callback.SocketSessionMessageListener;
import com.galveto.inviand.socket.callback.TypingListener;
import com.galveto.inviand.socket.models.BaseSocketModel;
import com.galveto.inviand.socket.models.ReportModel;
import com.galveto.inviand.socket.models.SocketLoginModel;
import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.utility.Encryptor;
import com.galveto.inviand.utility.MyLog;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.inviand.views.MessageBox;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIntance {

    /**
     * Created eagerly, so getInstance normally returns this object; the listener setters return it
     * to allow chained calls.
     */
    private static SocketIntance ourInstance = new SocketIntance();
    /**
     * Joined with SOCKET_PORT as host:port and passed through AppControl.backend before
     * connecting.
     */
    private String SOCKET_IP = "socket.messenger.example";
    private String SOCKET_PORT = "5001";
    private Gson mGson = new GsonBuilder().create();
    private Socket mSocket;
    /**
     * Static lock that makes handleMessage process one server line at a time, including the
     * contact and message writes it triggers.
     */
    private static final Object messageLock = new Object();
    private PrintWriter mPrintWriter;
    private SocketConnectionListener listenerConnection;
    private SocketSessionMessageListener mListenerUserMessage;
    private SocketNotificationListener mSocketNotificationListener;
    /**
     * Session currently shown to the user; the empty string means none, so incoming messages for
     * other sessions raise notifications instead of listener calls.
     */
    private String mSelectedSessinId = "";
    private TypingListener mTypingListener;
    private PrivacyListener mPrivacyListener;

    private BufferedReader mBufferedReader;
    /**
     * Holds the most recently parsed server line; it is overwritten on every call to
     * handleMessage.
     */
    private JSONObject mSocketResponse;


    public static SocketIntance getInstance() {
        if (ourInstance == null) {
            ourInstance = new SocketIntance();
        }
        return ourInstance;
    }


    public Socket getSocket() {
        return mSocket;
    }


    /**
     * Start of the connection chain: ConnectSocket, then LoginSocket, then the ListenSocket reader
     * thread; the server's get.login reply finally emits true on RxSocketConnection.
     */
    public void connectSocket() {
        new ConnectSocket().execute();
    }

    public SocketIntance addConnectionListener(SocketConnectionListener listenerConnection) {
        this.listenerConnection = listenerConnection;
        return ourInstance;
    }

    public SocketIntance addTypingListener(TypingListener typingListener) {
        mTypingListener = typingListener;
        return ourInstance;
    }
    public SocketIntance addPrivacyListener(PrivacyListener mPrivacyListener) {
        this.mPrivacyListener = mPrivacyListener;
        return ourInstance;
    }


    public void addSessionMessgeListener(SocketSessionMessageListener listenerUserMessage) {
        mListenerUserMessage = listenerUserMessage;
    }

    public void loginSocket(String s) {
        new LoginSocket(s).execute();
    }

    private void listenSocket() {
        new Thread(new ListenSocket()).start();
    }

    /**
     * When the socket is not connected the write is skipped and errorEvent, if given, runs at once
     * on the caller's thread; otherwise the outcome is reported later from
     * SendMessage.onPostExecute.
     */
    public void sendMessage(String message, CallBack succesEvent, CallBack errorEvent) {
        MyLog.M("isconnected " + isConnected());
        if (isConnected()) new SendMessage(message, succesEvent, errorEvent).execute();
        else if (errorEvent != null) errorEvent.Invoke();
    }

    /**
     * Socket.isConnected reports whether the socket was ever connected and stays true after close,
     * so a closed socket still counts as connected here; a failed connect leaves an unconnected
     * Socket, which returns false.
     */
    private boolean isConnected() {
        return mSocket != null ? mSocket.isConnected() : false;
    }

    public void sendMessage(String message) {
        if (isConnected()) new SendMessage(message, null, null).execute();
    }

    /**
     * If the screenshot notice cannot be sent, a ScreenShotModel for the session is stored with
     * its send flag false.
     */
    public void sendScreenShot(String sessionId) {
        sendMessage("{\"tt\":\"post.screenshot\",\"data\":[{\"sid\":\"" + sessionId + "\"}]}",
                () -> {
                },
                () -> saveSS(sessionId, false));
    }

    public void sendScreenShot(String sessionId, CallBack callBack) {
        sendMessage("{\"tt\":\"post.screenshot\",\"data\":[{\"sid\":\"" + sessionId + "\"}]}",
                () -> callBack.Invoke(),
                () -> saveSS(sessionId, false));
    }

    /**
     * Builds the record outside Realm and copies it in within one transaction.
     */
    private void saveSS(String sessionId, boolean isSend) {
        ScreenShotModel model = new ScreenShotModel();
        model.setSessionId(sessionId);
        model.setSend(isSend);
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.copyToRealmOrUpdate(model);

        });
    }

    public void postTyping(String sessionID) {
        sendMessage("{\"tt\":\"post.typing\",\"data\":{\"sid\":\"" + sessionID + "\"}}");
    }

    public void getUser(String sessionID) {
        // Unlike postTyping, the session id is inserted without quotes, so it reaches the server
        // as a bare JSON value.
        sendMessage("{\"tt\":\"get.session.users\",\"data\":{\"sid\":" + sessionID + "}}");
    }

    public void postRevoke(String message, CallBack succes, CallBack fail) {
        sendMessage(message, succes, fail);
    }

    public void sendMessage(String message, CallBack succes) {
        sendMessage(message, succes, null);
    }

    public SocketIntance setSelectedSessinId(String selectedSessinId) {
        this.mSelectedSessinId = selectedSessinId;
        return ourInstance;
    }

    public void clearSelectedSessinId() {
        this.mSelectedSessinId = "";
    }

    public void addNotificationListener(SocketNotificationListener socketNotificationListener) {
        this.mSocketNotificationListener = socketNotificationListener;
    }

    /**
     * Reader loop run on its own thread; readLine blocks until the server sends a full line.
     */
    private class ListenSocket implements Runnable {
        @Override
        public void run() {
            // The loop ends through its break statements, since the isConnected test alone stays
            // true after closeSocket.
            while (isConnected()) {
                try {
                    String message = mBufferedReader.readLine();
                    if (message != null) {
                        try {
                            // Each line is handled in full before the next one is read, so server
                            // messages are processed in arrival order.
                            handleMessage(message);
                        } catch (JSONException e) {
                            MyLog.M(e.getMessage());
                        }

                    } else {
                        // A null line means the server closed the stream; the socket is closed and
                        // false is published to RxSocketConnection.
                        closeSocket();
                        MyLog.M("ListenSocket.run");
                        break;
                    }
                } catch (IOException e) {
                    closeSocket();
                    MyLog.M(mSocket.isConnected());
                    MyLog.M("ListenSocket.run" + e.getMessage());
                    break;

                }
            }

        }
    }

    /**
     * Writes the login line in the background, then starts the reader thread from onPostExecute on
     * the main thread whether or not the write succeeded.
     */
    private class LoginSocket extends AsyncTask<Void, Boolean, Boolean> {
        private String message;

        public LoginSocket(String s) {
            message = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The login command carries the user token, so it is not logged
            MyLog.M("LoginSocket");
            // Requires mPrintWriter, which exists only after ConnectSocket succeeded; this task is
            // started only from that success path.
            mPrintWriter.println(message);
            // checkError flushes and returns true when a write failed, so true here means failure.
            return mPrintWriter.checkError();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            listenSocket();
        }
    }

    private class ConnectSocket extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                // Splits the host:port string returned by AppControl.backend; a result of
                // "socket.messenger.example:5001" gives host "socket.messenger.example" and port
                // 5001.
                String[] address = AppControl.backend(SOCKET_IP + ":" + SOCKET_PORT).split(":");
                InetAddress socketAdress = InetAddress.getByName(address[0]);
                mSocket = new Socket(socketAdress, Integer.parseInt(address[1]));
                // The writer encodes UTF-8 and auto-flushes on each println, so every command
                // leaves as one complete line.
                mPrintWriter =
                        new PrintWriter(
                                new BufferedWriter(
                                        new OutputStreamWriter(
                                                mSocket.getOutputStream(),
                                                "UTF-8")),
                                true);

                mBufferedReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            } catch (Exception e) {
                // Any failure, including a bad port number or an unknown host, replaces the socket
                // with an unconnected one so later isConnected calls return false instead of
                // failing on null.
                mSocket = new Socket();
                return false;
            }

            return isConnected();
        }

        @Override
        protected void onPostExecute(Boolean connected) {

            if (connected) {
                // Loads the stored incoming messages; the last one in the result supplies the mid
                // field of the login request, and no mid is set when none are stored.
                RealmResults<MessageModel> modelList = Realm.getDefaultInstance().where(MessageModel.class).equalTo("isSend", SocketKeys.MessageType.Incoming.getValue()).findAll();

                Gson gson = new Gson();
                SocketLoginModel loginModel = new SocketLoginModel();
                loginModel.tt = "post.login";
                loginModel.u = UserAccount.USER_ID;
                loginModel.ut = UserAccount.USER_TOKEN;
                if (modelList.size() > 0)
                    loginModel.mid = modelList.last().getServiceMessageId();
                String jsonInString = gson.toJson(loginModel);
                loginSocket(jsonInString);
            } else
                RxSocketConnection.getInstance().getObservable().onNext(false);

        }
    }

    private class SendMessage extends AsyncTask<Void, Boolean, Boolean> {

        private CallBack errorEvent;
        private String message;
        private CallBack succesEvent;

        public SendMessage(String s, CallBack succes, CallBack error) {
            errorEvent = error;
            message = s;
            succesEvent = succes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MyLog.M("SendMessage = " + message);
            mPrintWriter.println(message);
            // true from checkError means the write failed; onPostExecute reads it as writeFailed.
            return mPrintWriter.checkError();
        }

        @Override
        protected void onPostExecute(Boolean writeFailed) {
            // Callbacks run on the main thread and only when a success callback was given:
            // errorEvent is invoked only for a failed write that also had a succesEvent, so
            // sendMessage(message) and sendMessage(message, succes) report nothing after a failed
            // write.
            if (succesEvent != null) {
                if (!writeFailed)
                    succesEvent.Invoke();
                else if (errorEvent != null)
                    errorEvent.Invoke();
            }
        }
    }

    /**
     * Also called from handleMessage for "BYE"; the reader loop then ends on its next read error
     * or end of stream.
     */
    private void closeSocket() {
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RxSocketConnection.getInstance().getObservable().onNext(false);

    }

    /**
     * A JSONException from any step, including a line that is not JSON or lacks "tt", is caught
     * here and ends handling of that line only.
     */
    private void handleMessage(String message) throws JSONException {
        synchronized (messageLock) {
            try {
                MyLog.M("message = [" + message + "]");
                if (message != null) {
                    // "BYE" is the only plain-text command; every other line must be a JSON object
                    // with a "tt" field.
                    if (message.equals("BYE")) {
                        closeSocket();
                    } else {
                        mSocketResponse = new JSONObject(message);
                        String transactionType = mSocketResponse.getString("tt");
                        if (transactionType.equals("get.login")) {
                            // The next transaction id is the larger of the server's last_tid and
                            // one past the local maximum: server 40 with local maximum 55 gives
                            // 56, server 60 with local 55 keeps 60, and equal values keep the
                            // server value.
                            SocketKeys.TID = Integer.valueOf(mSocketResponse.getString("last_tid"));
                            int myTid = 0;
                            try {
                                // With no stored messages the max query fails or yields nothing;
                                // the exception is caught and myTid stays 0.
                                myTid = Realm.getDefaultInstance().where(MessageModel.class).max("transetionID").intValue();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (SocketKeys.TID < myTid) {
                                SocketKeys.TID = myTid + 1;
                            }
                            RxSocketConnection.getInstance().getObservable().onNext(true);
                        } else if (transactionType.equals("get.message")) {
                            JSONArray data = mSocketResponse.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject messageObject = data.getJSONObject(i);
                                // Messages for a session with no stored contact are queued and the
                                // session's users are requested; addContact saves the queue once
                                // the get.session.users reply arrives.
                                if (!hasSessionContact(messageObject.getString("sid"))) {
                                    pendingMessages.add(messageObject);
                                    getUser(messageObject.getString("sid"));
                                } else {
                                    MessageModel savedMessage = saveDB(messageObject);
                                    // Each stored message is reported back to the server as
                                    // Delivered right after it is saved.
                                    sendReport(savedMessage.getServiceMessageId(), SocketKeys.SocketMessageState.Delivered.getValue());
                                    if (mSelectedSessinId.equals(messageObject.getString("sid"))) {
                                        mListenerUserMessage.onUserNotifyMessagesNew(savedMessage.getLocalId());
                                    } else if (data.length() == 1) {
                                        mSocketNotificationListener.showNotification(savedMessage);
                                    }
                                }
                            }

                        } else if (transactionType.equals("get.message.report")) {

                            if (mSocketResponse.has("data")) {
                                JSONArray dataArray = mSocketResponse.getJSONArray("data");
                                updateMessageStatus(dataArray);
                            }

                        } else if (transactionType.equals("get.screenshot")) {
                            JSONArray dataArray = mSocketResponse.getJSONArray("data");
                            // Runs on the UI thread of the active activity because showScreenShot
                            // opens a dialog; all other branches run on this reader thread.
                            AppControl.ActiveActivity.runOnUiThread(() -> showScreenShot(dataArray));
                        } else if (transactionType.equals("get.message.revoke")) {

                            if (mSocketResponse.has("data")) {
                                JSONArray dataArray = mSocketResponse.getJSONArray("data");
                                deleteMessage(dataArray);
                            }

                        } else if (transactionType.equals("get.session.users")) {
                            addContact(mSocketResponse.getJSONObject("data"));
                        } else if (transactionType.equals("get.typing")) {
                            // Typing and privacy events are dropped when no listener is
                            // registered; message and notification listeners have no such check.
                            if(mTypingListener != null)
                            mTypingListener.onTypingEvent(mSocketResponse.getJSONObject("data").getString("sid"));
                        } else if (transactionType.equals("get.privacy")) {
                            String msisdn = mSocketResponse.getJSONObject("data").getString("msisdn");
                            int privacyStatus = mSocketResponse.getJSONObject("data").getInt("ps");
                            if(mPrivacyListener != null){
                                // A ps value of 1 turns privacy on for the number; any other value
                                // turns it off.
                                if( privacyStatus == 1)
                                    mPrivacyListener.onUserPrivacyOn(msisdn);
                                else
                                    mPrivacyListener.onUserPrivacyOff(msisdn);
                            }
                        }

                    }
                } else {
                    closeSocket();
                }
            } catch (JSONException e) {
                MyLog.M("SocketIntance.handleMessage JSONException  =" + e.getMessage());
            }
        }
    }

    /**
     * Opens and closes its own Realm instance; only the presence of a contact with this session id
     * matters.
     */
    private boolean hasSessionContact(String sessionID) {
        Realm realm = Realm.getDefaultInstance();
        ContactModel contactModel = realm.where(ContactModel.class).equalTo("sessionId", sessionID).findFirst();
        realm.close();
        return contactModel != null;

    }


    /**
     * Maps the JSON to a MessageModel with Gson, then overrides direction, state, local id and
     * text within one transaction that is cancelled and rethrown on a runtime failure.
     */
    private MessageModel saveDB(JSONObject messageJson) {
        Realm realmSave = Realm.getDefaultInstance();
        realmSave.beginTransaction();
        try {
            // Gson fills the fields whose names match the JSON keys; the text and media fields are
            // replaced below with decrypted values.
            MessageModel messageModel = mGson.fromJson(messageJson.toString(), MessageModel.class);
            messageModel.setIsSend(SocketKeys.MessageType.Incoming.getValue());
            messageModel.setMessageState(SocketKeys.SocketMessageState.Delivered.getValue());
            messageModel.setLocalId();
            String decodeMessage = "";
            try {
                // A missing "m" key leaves the message text as the empty string.
                decodeMessage = Encryptor.decrypt(messageJson.getString("m"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (messageJson.has("md")) {
                String raw = "";
                String rawSize = "";
                String thumb = "";
                try {
                    JSONObject mdObject = messageJson.getJSONObject("md");
                    // Fields are read in order raw, thumb, raw_size; if one is missing, it and
                    // those after it stay empty while earlier ones keep their values.
                    raw = Encryptor.decrypt(mdObject.getString("raw"));
                    thumb = Encryptor.decrypt(mdObject.getString("thumb"));
                    rawSize = mdObject.getString("raw_size");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageModel.setRawUrl(raw);
                messageModel.setRawSize(rawSize);
                messageModel.setThumbnailUrl(thumb);
            }
            messageModel.setMessage(decodeMessage);
            // copyToRealm stores a managed copy; the returned object is the unmanaged original, so
            // it stays readable after the Realm is closed in finally.
            realmSave.copyToRealm(messageModel);
            realmSave.commitTransaction();
            return messageModel;
        } catch (RuntimeException e) {
            realmSave.cancelTransaction();
            throw e;
        } finally {
            realmSave.close();
        }
    }

    /**
     * Sends one post.message.report with a single entry pairing the server message id and its new
     * state; nothing is sent while disconnected.
     */
    private void sendReport(String messageId, String messageState) {
        ReportModel reportModel = new ReportModel();
        reportModel.mid = messageId;
        reportModel.st = messageState;
        BaseSocketModel<ReportModel> socketModel = new BaseSocketModel<>();
        socketModel.data.add(reportModel);
        socketModel.transectionType = "post.message.report";
        String report = mGson.toJson(socketModel);
        sendMessage(report);
    }

    /**
     * For each report entry, finds the stored message whose transetionID equals the entry's "tid"
     * and sets its state from "st" and date from "d"; entries matching no message change nothing.
     */
    private void updateMessageStatus(JSONArray dataArray) {
        String transactionId = "";
        String messageState = "";
        String date = "";
        if (dataArray.length() > 0) {
            for (int i = 0; i < dataArray.length(); i++) {

                try {
                    transactionId = dataArray.getJSONObject(i).getString("tid");
                    date = dataArray.getJSONObject(i).getString("d");
                    messageState = dataArray.getJSONObject(i).getString("st");
                } catch (JSONException e) {
                    MyLog.M("SocketIntance.updateMessageStatus" + e.getMessage());
                }
                Realm realmUpdate = Realm.getDefaultInstance();
                // The values are copied into effectively final locals so the transaction lambda
                // can capture them.
                int finalTransactionId = Integer.parseInt(transactionId);
                String finalMessageState = messageState;
                String finalDate = date;
                realmUpdate.executeTransaction(realm -> {
                    MessageModel messageModel = realm.where(MessageModel.class).equalTo("transetionID", finalTransactionId).findFirst();
                    if (messageModel != null) {
                        messageModel.setMessageState(finalMessageState);
                        messageModel.setDate(finalDate);
                        realm.copyToRealmOrUpdate(messageModel);
                    }
                });
                realmUpdate.close();
            }

        }
    }

    /**
     * Removes each stored message whose serviceMessageId equals an entry's "mid"; ids with no
     * match are ignored.
     */
    private void deleteMessage(JSONArray dataArray) {
        String messageID = "";
        if (dataArray.length() > 0) {
            for (int i = 0; i < dataArray.length(); i++) {

                try {
                    messageID = dataArray.getJSONObject(i).getString("mid");
                } catch (JSONException e) {
                    MyLog.M("SocketIntance.updateMessageStatus" + e.getMessage());
                }
                Realm realmUpdate = Realm.getDefaultInstance();
                String finalmessageID = messageID;
                realmUpdate.executeTransaction(realm -> {
                    MessageModel messageModel = realm.where(MessageModel.class).equalTo("serviceMessageId", finalmessageID).findFirst();
                    if (messageModel != null) {
                        messageModel.deleteFromRealm();
                    }
                });
                realmUpdate.close();
            }

        }

    }

    /**
     * Messages held back by handleMessage until their session's contact exists; only the reader
     * thread touches this list, inside messageLock.
     */
    private ArrayList<JSONObject> pendingMessages = new ArrayList<>();

    private void addContact(JSONObject data) {
        try {
            String sid = data.getString("sid");
            JSONArray user = data.getJSONArray("users");
            for (int i = 0; i < user.length(); i++) {
                JSONObject jsonObject = user.getJSONObject(i);
                // Each user becomes a ContactModel for this session with its msisdn and active set
                // to false, written in its own transaction.
                Realm.getDefaultInstance().executeTransaction(realm -> {
                    ContactModel contactModel = new ContactModel();
                    contactModel.setSessionId(sid);
                    contactModel.setActive(false);

                    try {
                        contactModel.setMsisdn(jsonObject.getString("msisdn"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    realm.copyToRealmOrUpdate(contactModel);
                });


            }
            // Every queued message is saved, not only those for this sid, and each one that is not
            // for the selected session raises its own notification regardless of the queue size.
            for (int i = 0; i < pendingMessages.size(); i++) {
                JSONObject messageObject = pendingMessages.get(i);
                MessageModel savedMessage = saveDB(messageObject);
                sendReport(savedMessage.getServiceMessageId(), SocketKeys.SocketMessageState.Delivered.getValue());
                if (mSelectedSessinId.equals(messageObject.getString("sid")))
                    mListenerUserMessage.onUserNotifyMessagesNew(savedMessage.getLocalId());
                else
                    mSocketNotificationListener.showNotification(savedMessage);
            }
            // Cleared only after every queued message was saved; a JSONException before this point
            // leaves the queue for the next get.session.users reply.
            pendingMessages.clear();
        } catch (JSONException e) {

            MyLog.M(e.getMessage());
        }


    }

    /**
     * For each session in the event that has a stored contact, shows a message box with that
     * contact's nickname followed by SocketKeys.SS_TEXT; unknown sessions are skipped.
     */
    private void showScreenShot(JSONArray dataArray) {
        try {

            for (int i = 0; i < dataArray.length(); i++) {
                String sid = dataArray.getJSONObject(i).getString("sid");
                ContactModel contactModel = Realm.getDefaultInstance().where(ContactModel.class).equalTo("sessionId", sid).findFirst();
                if (contactModel != null) {
                    MessageBox.Show(contactModel.getNickName() + SocketKeys.SS_TEXT);
                }

            }
        } catch (JSONException e) {

        }


    }
}
