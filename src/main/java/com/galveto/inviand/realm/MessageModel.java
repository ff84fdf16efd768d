/*
 * Realm entity for one chat message. The fields annotated with the short Gson keys tid, sid, d, m,
 * ct and mid are filled from compact JSON, while the rest hold device-side state such as the local
 * file path, thumbnail bytes, download id, media URLs and flags. localId is the primary key and is
 * not set by a setter argument: setLocalId reads the highest stored id from the default Realm and
 * adds one. Two messages that are given ids before either is stored both read the same maximum and
 * get the same id.
 */
package com.galveto.inviand.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class MessageModel extends RealmObject {

    @SerializedName("tid")
    private int transetionID;
    /**
     * Primary key; stays at the int default 0 until setLocalId runs.
     */
    @PrimaryKey
    private int localId;
    /**
     * Indexed so that equality queries filtering messages by session avoid a full scan.
     */
    @SerializedName("sid")
    @Index
    private String sessionID;
    /**
     * No annotation, so Gson reads and writes it under the key fromUserId.
     */
    private String fromUserId;
    /**
     * Indexed; it is a String, so any sort on it compares text, not time.
     */
    @SerializedName("d")
    @Index
    private String date;
    @SerializedName("m")
    private String message;
    @SerializedName("ct")
    private String contentType;
    @SerializedName("mid")
    private String serviceMessageId;
    private String sessionType;
    private String localPath;
    /**
     * Thumbnail image bytes are stored inside the Realm row itself, next to the thumbnailUrl
     * field.
     */
    private byte[] thumbnail;
    private long downloadId;
    private String messageState;
    private String thumbnailUrl;
    private String rawUrl;
    private String rawSize;
    private int isSend;
    private boolean isLoading;
    private boolean isDownloaded;
    private boolean willBeRevoke;

    public int getLocalId() {
        return localId;
    }

    // Next id after the highest stored one; 0 when none can be read
    public void setLocalId() {
        int nextId;
        // Each getDefaultInstance call must be balanced by a close, which happens after the
        // try/catch.
        Realm realm = Realm.getDefaultInstance();
        try {
            // With stored ids 0, 1 and 4 the maximum is 4, so this message gets 5. When no
            // MessageModel rows exist, max returns null and intValue throws, which lands in the
            // catch.
            nextId = realm.where(MessageModel.class).max("localId").intValue() + 1;
        } catch (Exception e) {
            // The first message stored therefore gets id 0.
            nextId = 0;
        }
        // Placed after the catch, so the instance is closed on both the normal and the fallback
        // path.
        realm.close();
        this.localId = nextId;
    }

    public int getTransetionID() {
        return transetionID;
    }

    public void setTransetionID(int transetionID) {
        this.transetionID = transetionID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getServiceMessageId() {
        return serviceMessageId;
    }

    public void setServiceMessageId(String serviceMessageId) {
        this.serviceMessageId = serviceMessageId;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getMessageState() {
        return messageState;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getRawSize() {
        return rawSize;
    }

    public void setRawSize(String rawSize) {
        this.rawSize = rawSize;
    }


    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isWillBeRevoke() {
        return willBeRevoke;
    }

    public void setWillBeRevoke(boolean willBeRevoke) {
        this.willBeRevoke = willBeRevoke;
    }
}
