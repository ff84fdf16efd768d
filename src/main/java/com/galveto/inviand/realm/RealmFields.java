/*
 * String constants used as field names and keys. Most values repeat a MessageModel field name
 * exactly, misspelled transetionID included, and MSISDN repeats ContactModel's primary key.
 * Because Realm queries match field names by exact string, renaming any of those model fields
 * requires changing the matching constant here.
 */
package com.galveto.inviand.realm;

public class RealmFields {
    /**
     * Spelled to match the MessageModel field; Realm rejects a query on a name that matches no
     * field.
     */
    public static final String TRANSETION_ID = "transetionID";
    public static final String SESSION_ID = "sessionID";
    public static final String DATE = "date";
    public static final String MESSAGE = "message";
    public static final String CONTENT_TYPE = "contentType";
    public static final String COMMAND = "command";
    public static final String LOCAL_PATH = "localPath";
    public static final String THUMBNAIL = "thumbnail";
    public static final String SERVICE_MESSAGE_ID = "serviceMessageId";
    public static final String OTHER_USER_ID = "otherUserId";
    public static final String USER_ID = "userID";
    public static final String CAPTION = "caption";
    public static final String OTHER_USER_NAME = "otherUserName";
    public static final String IS_SEND = "isSend";
    public static final String MESSAGE_STATE = "messageState";
    public static final String IS_DOWNLOADED = "isDownloaded";
    public static final String MSISDN = "msisdn";

}
