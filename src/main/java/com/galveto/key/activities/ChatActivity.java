/*
 * Runs one chat session screen: it shows the session's stored messages from Realm, sends text,
 * location and media, and marks incoming messages as read. Every outgoing item is first written to
 * Realm in the Waiting state by addMessageToRealm, which supplies the transaction id. Text goes
 * out over the shared socket as an encrypted "post.message" payload, while media files are handed
 * to FileUploadService. The socket singleton holds the selected session id and calls back
 * onUserNotifyMessagesNew for new messages. onResume and onPause open and close the foreground
 * window in which read reports and connection-driven ReadMessageService starts happen.
 */
package com.galveto.key.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.socket.RxSocketConnection;
import com.galveto.inviand.socket.SocketIntance;
import com.galveto.inviand.socket.SocketKeys;
import com.galveto.inviand.socket.callback.SocketSessionMessageListener;
import com.galveto.inviand.socket.models.BaseSocketModel;
import com.galveto.inviand.socket.models.ReportModel;
import com.galveto.inviand.socket.models.SocketSendMessageModel;
import com.galveto.inviand.utility.Encryptor;
import com.galveto.inviand.utility.MyLog;
import com.galveto.key.R;
import com.galveto.key.adapters.ChatAdapterMultiHolder;
import com.galveto.key.adapters.holders.GenericViewHolder;
import com.galveto.key.service.FileUploadService;
import com.galveto.key.service.ReadMessageService;
import com.galveto.key.utility.AndroidUtility;
import com.galveto.key.utility.BaseChatActivitiy;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.ConvertByte;

import de.greenrobot.event.EventBus;

import io.github.memfis19.annca.internal.ui.preview.PreviewActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.Sort;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Registered with the socket singleton as a session message listener in onCreate, so new-message
 * callbacks for the selected session arrive here.
 */
public class ChatActivity extends BaseChatActivitiy implements SocketSessionMessageListener {
    /**
     * One Gson instance serializes both the outgoing message payloads and the read-report
     * payloads.
     */
    private Gson gson = new Gson();
    LinearLayoutManager linearLayoutManager;
    int firstVisibleInListview;
    /**
     * Created anew in each onResume and disposed in onPause, so it only lives while the screen is
     * in the foreground; onDestroy disposes it again, which a Disposable tolerates.
     */
    protected Disposable conntectionDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the base onCreate runs, so whatever the base class does during
        // onCreate already finds this layout in place.
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        // Marks this session as the open one on the socket singleton; onDestroy clears it again.
        SocketIntance.getInstance().setSelectedSessinId(mSessionID).addSessionMessgeListener(this);
        loadHistory();
        // Input made only of whitespace is ignored, and the text that is sent is trimmed.
        mBtnSend.setOnClickListener(view -> {
            if (!isEmpty()) {
                sendMessage(mEdtMessage.getText().toString().trim(), SocketKeys.ContentTypes.Message);
            }

        });


    }

    /**
     * Started with action_type 2 on each reconnect, while onResume starts the same service with
     * action_type 1.
     */
    private void sendWaitingMessages() {
        startService(new Intent(this, ReadMessageService.class).putExtra("sid", mSessionID).putExtra("action_type", 2));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketIntance.getInstance().clearSelectedSessinId();
        EventBus.getDefault().unregister(GenericViewHolder.class);
        conntectionDisposable.dispose();
    }

    private void loadHistory() {
        // Realm query results stay live, so messages stored or updated later show up in the
        // adapter without reloading; entries flagged willBeRevoke are left out.
        mCacheMessageList = Realm.getDefaultInstance()
                .where(MessageModel.class)
                .equalTo("sessionID", mSessionID)
                .equalTo("willBeRevoke", false)
                .findAllSorted("localId", Sort.ASCENDING);


        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(false);
        // With localId ascending the oldest message is first, and stacking from the end opens the
        // list at its bottom, on the newest messages.
        linearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mChatAdapter = new ChatAdapterMultiHolder(this, mCacheMessageList, this);
        mChatAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mChatAdapter);
        firstVisibleInListview = linearLayoutManager.findFirstVisibleItemPosition();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    // On an empty list this position is -1, so get throws; the catch leaves the
                    // header as it was.
                    int currentFirstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                    // Dates are stored as epoch seconds in a string, for example "1700000000", and
                    // are parsed back to a long here.
                    mTxtDateHeader.setText(AndroidUtility.getDate(Long.parseLong(mCacheMessageList.get(currentFirstVisible).getDate())));
                    mTxtDateHeader.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

        });
    }


    /**
     * The Realm record is written before sending, because its transaction id goes into the payload
     * and is used to find the record again. Only the copy on the wire is encrypted; the stored
     * text stays as typed. On success the record is looked up by transaction id and set to Sent.
     * On failure the attempt is only logged and the record stays Waiting. Location messages also
     * take this path.
     */
    public void sendMessage(String message, SocketKeys.ContentTypes contentTypes) {
        MessageModel messageModel = addMessageToRealm(message, "", contentTypes, null);
        SocketSendMessageModel sendModel = new SocketSendMessageModel();
        sendModel.contentType = contentTypes.getValue();
        sendModel.message = Encryptor.encrypt(message);
        sendModel.sessionId = mSessionID;
        sendModel.transectionId = String.valueOf(messageModel.getTransetionID());
        BaseSocketModel<SocketSendMessageModel> baseModel = new BaseSocketModel<>();
        baseModel.transectionType = "post.message";
        baseModel.data.add(sendModel);
        String sendObject = gson.toJson(baseModel);
        // The returned model is the unmanaged original, so the success callback queries Realm by
        // transaction id to get a managed object it can update.
        SocketIntance.getInstance().sendMessage(sendObject, () -> {
            scrollBottom();
            Realm.getDefaultInstance().executeTransaction(realm -> {
                MessageModel storedMessage = realm.where(MessageModel.class).equalTo("transetionID", messageModel.getTransetionID()).findFirst();
                storedMessage.setMessageState(SocketKeys.SocketMessageState.Sent.getValue());
                realm.copyToRealmOrUpdate(storedMessage);
            });


        }, () -> MyLog.M("ChatActivity.Invoke: Mesaj gönderilemedi"));


        // The input is cleared right away, whether or not the send succeeds.
        mEdtMessage.setText("");
    }

    private boolean isEmpty() {
        return mEdtMessage.getText().toString().trim().length() == 0;
    }


    /**
     * Expects JSON that is already serialized and sends it without a completion callback.
     */
    private void readMessage(String sendMessage) {
        SocketIntance.getInstance().sendMessage(sendMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled or failed are ignored, and so is the delayed scroll at the
        // end.
        if (resultCode == RESULT_OK) {
            // PICK_IMAGE is a capture that may be image or video, PICK_VIDEO a picked file sent on
            // to preview, whose result returns as COMPRESED_VIDEO and is always handled as a video.
            // PICK_MAP is a location, PICK_AUDIO audio, MATRIX_CODE stops the lock screen timer.
            if (requestCode == PICK_IMAGE) {


                String path = data.getStringExtra("io.memfis19.annca.camera_video_file_path");
                boolean isVideo = data.getBooleanExtra("camera_file_type", false);

                String caption = data.getStringExtra("caption");
                MyLog.M("path = " + path, " type = " + isVideo + "caption = " + caption);
                File file = new File(path);


                MessageModel messageModel;
                if (isVideo) {

                    Bitmap bm = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    // The thumbnail name is the clip name with ".mp4" turned into ".png", for
                    // example clip.mp4 becomes Key/Videos/thumbs/clip.png; other extensions are
                    // kept unchanged.
                    String filePath = Environment.getExternalStorageDirectory() + File.separator + "Key/Videos/thumbs/" + file.getName().replace(".mp4", ".png");
                    AndroidUtility.saveBitmapToLocation(bm, 100, filePath);
                    messageModel = addMessageToRealm(caption, path, SocketKeys.ContentTypes.Video, filePath);
                } else {

                    final MessageModel imageModel = addMessageToRealm(caption, file.getAbsolutePath(), SocketKeys.ContentTypes.Image, null);
                    messageModel = imageModel;

                    // copyToRealmOrUpdate returns the managed copy, so the image's own bytes are
                    // stored on it as the thumbnail. A video instead keeps the path of a thumbnail
                    // file.
                    Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(imageModel).setThumbnail(ConvertByte.fileToByte(new File(file.getAbsolutePath()))));

                }


                // The upload starts only after the record exists, so the service receives its
                // transaction id.
                sendFile(file, messageModel);
            } else if (requestCode == PICK_VIDEO) {

                // Get the Uri of the selected file

                Uri selectedFileUri = data.getData();
                String selectedFilePath = AndroidUtility.getPath(getApplicationContext(), selectedFileUri);

                Intent intent = PreviewActivity.newIntent(this, 103, selectedFilePath);
                // The preview screen returns its result under COMPRESED_VIDEO, which the next
                // branch handles.
                startActivityForResult(intent, COMPRESED_VIDEO);
            } else if (requestCode == COMPRESED_VIDEO) {

                String path = data.getStringExtra("io.memfis19.annca.camera_video_file_path");
                boolean isVideo = data.getBooleanExtra("camera_file_type", false);

                String caption = data.getStringExtra("caption");
                File file = new File(path);

                Bitmap bm = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                String filePath = Environment.getExternalStorageDirectory() + File.separator + "Key/Videos/thumbs/" + file.getName().replace(".mp4", ".png");
                AndroidUtility.saveBitmapToLocation(bm, 100, filePath);
                try {
                    // The bitmap is freed once it has been saved; the guard keeps a failure here
                    // from stopping the record and the upload.
                    bm.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                MessageModel messageModel = addMessageToRealm(caption, path, SocketKeys.ContentTypes.Video, filePath);
                sendFile(file, messageModel);

            } else if (requestCode == PICK_MAP) {


                Double latitute = data.getDoubleExtra("getLatitude", 0.0);
                Double longitude = data.getDoubleExtra("getLongitude", 0.0);
                // Sent as text "lat,lng"; for example 41.0 and 29.0 become "41.0,29.0". Missing
                // extras fall back to 0.0.
                sendMessage(latitute + "," + longitude, SocketKeys.ContentTypes.Location);

            } else if (requestCode == PICK_AUDIO) {

                String audioPath = data.getStringExtra("audio_path");
                File audioFile = new File(audioPath);

                // Audio messages carry no caption.
                MessageModel messageModel = addMessageToRealm("", audioPath, SocketKeys.ContentTypes.Audio, null);
                sendFile(audioFile, messageModel);


            } else if (requestCode == MATRIX_CODE) {
                stopLockScreenTimer();
            }

            // Scrolling is delayed so that the list can take in the new Realm row first.
            mHandlerScroll.postDelayed(mRunScroll, 100);
        }
    }

    /**
     * Passes the record's fields as extras named after their getters, plus the absolute file path;
     * the caption travels as getMessage.
     */
    private void sendFile(File file, MessageModel messageModel) {

        Intent intent = new Intent(this, FileUploadService.class);
        intent.putExtra("getContentType", messageModel.getContentType());
        intent.putExtra("getSessionID", messageModel.getSessionID());
        intent.putExtra("getTransetionID", messageModel.getTransetionID());
        intent.putExtra("getMessage", messageModel.getMessage());
        intent.putExtra("file", file.getAbsolutePath());

        startService(intent);


    }


    /**
     * Increments the shared static TID and uses the new value as this message's transaction id,
     * then stores a Waiting, outgoing record stamped in epoch seconds (1700000000123 ms becomes
     * "1700000000"). The object returned is the unmanaged original, not the Realm copy, so later
     * changes to it must go through Realm.
     */
    public MessageModel addMessageToRealm(String message, String raw, SocketKeys.ContentTypes contentTypes, String thumbnail) {
        SocketKeys.TID++;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        long currentLocalTime = cal.getTimeInMillis() / 1000;

        Realm.getDefaultInstance().beginTransaction();
        final MessageModel messageModel = new MessageModel();
        messageModel.setTransetionID(SocketKeys.TID);
        messageModel.setLocalId();
        messageModel.setSessionID(mSessionID);
        messageModel.setDate(String.valueOf(currentLocalTime));
        messageModel.setMessage(message);

        messageModel.setSessionType(SocketKeys.SessionTypes.Single.toString());
        messageModel.setRawUrl(raw);
        messageModel.setContentType(contentTypes.getValue());
        messageModel.setFromUserId(mSelectedUserID);
        messageModel.setMessageState(SocketKeys.SocketMessageState.Waiting.getValue());
        messageModel.setServiceMessageId("");
        messageModel.setThumbnailUrl(thumbnail);
        messageModel.setDownloadId(0);
        messageModel.setLoading(false);
        messageModel.setIsSend(SocketKeys.MessageType.SentMessage.getValue());
        messageModel.setDownloaded(true);

        Realm.getDefaultInstance().copyToRealm(messageModel);
        Realm.getDefaultInstance().commitTransaction();

        return messageModel;

    }

    @Override
    public void onUserNotifyMessagesNew(int localId) {

        // Returns at once while the screen is not in the foreground, so no read report goes out
        // for messages that arrive in the background.
        if (!mIsUserHint) return;
        scrollBottom();
        boolean blured = CacheUtility.blured(this);
        if (!blured) {

            final MessageModel messageModel = Realm.getDefaultInstance()
                    .where(MessageModel.class)
                    .equalTo("localId", localId)
                    .findFirst();

            // Only messages that have a server id are marked Read, both locally and by a
            // "post.message.report" sent over the socket.
            if (messageModel.getServiceMessageId() != null) {
                Realm.getDefaultInstance().executeTransaction(realm -> {
                    messageModel.setMessageState(SocketKeys.SocketMessageState.Read.getValue());
                    realm.copyToRealmOrUpdate(messageModel);
                });
                ReportModel reportModel = new ReportModel();
                reportModel.st = SocketKeys.SocketMessageState.Read.getValue();
                reportModel.mid = messageModel.getServiceMessageId();

                BaseSocketModel<ReportModel> socketModel = new BaseSocketModel<>();
                socketModel.data.add(reportModel);
                socketModel.transectionType = "post.message.report";
                String report = gson.toJson(socketModel);
                readMessage(report);

            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("ChatActivity.onResume");
        mIsUserHint = true;
        // The connection stream is subscribed on an io thread and observed on the main thread;
        // each time it reports connected, waiting messages are handed to ReadMessageService.
        conntectionDisposable = RxSocketConnection.getInstance().getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isConnected -> {
                    if (isConnected) {

                        sendWaitingMessages();

                    }
                });


        // Runs on every resume, whatever the connection state.
        startService(new Intent(this, ReadMessageService.class).putExtra("sid", mSessionID).putExtra("action_type", 1));


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag and disposing the subscription stop read reports and
        // reconnect-triggered starts while paused.
        mIsUserHint = false;
        conntectionDisposable.dispose();
        // The player is stopped and released only while it is playing; a released one is dropped,
        // so the next play loads its clip anew.
        if (sMediaPlayer != null && sMediaPlayer.isPlaying()) {
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the flag false after onStop as well.
        mIsUserHint = false;
    }


}
