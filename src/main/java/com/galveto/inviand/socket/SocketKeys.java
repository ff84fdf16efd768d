/*
 * Shared vocabulary of the socket protocol: short JSON field names, wire values for message
 * direction, state and content type, and transaction type strings.
 */
package com.galveto.inviand.socket;

public class SocketKeys {

    /**
     * These four are mutable statics shared across the whole process, unlike the final key names
     * below.
     */
    public static String LOGIN_COMMAND;
    public static int TID = 0;
    public static int LOCAL_MESSAGE_ID = 0;
    public static String SS_TEXT = "";
    /**
     * Field names as they appear in socket JSON; SocketLoginModel uses the same short names tt, u,
     * ut and mid.
     */
    public static final String COMMAND = "c";
    public static final String CAPTION = "c";
    public static final String TRANSECTION_TYPE = "tt";
    public static final String TRANSECTION_ID = "tid";
    public static final String FROM_USER_ID = "uid";
    public static final String MESSAGE = "m";
    public static final String USER_ID = "u";
    public static final String USER_TOKEN = "ut";
    public static final String SERVICE_MESSAGE_ID = "mid";
    public static final String SESSION_ID = "sid";
    public static final String DATE = "d";
    public static final String CONTENT_TYPE = "ct";
    public static final String MESSAGE_LIST = "ml";
    public static final String PHONE_NUMBER = "phone";
    public static final String MESSAGE_STATE = "st";
    public static final String DATA = "data";
    public static final String THUMBNAIL = "t";

    public enum SocketCommandTypes {
        login,// login command
        message
    }

    public enum MessageType {
        /**
         * The int is the stored isSend value; RxSocket looks up incoming messages with 0.
         */
        SentMessage(1), Incoming(0);
        private final int value;

        private MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SocketMessageState {
        /**
         * getValue gives the string form, from "0" for Waiting to "4" for Revoke.
         */
        Waiting("0"), Sent("1"), Delivered("2"), Read("3"),Revoke("4");
        private final String value;

        SocketMessageState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SessionTypes {Single, Group}

    public enum ContentTypes {
        /**
         * getValue gives the string code for each content type, "1" through "5".
         */
        Message("1"),
        Image("2"),
        Audio("3"),
        Video("4"),
        Location("5");

        private final String value;

        ContentTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }


    /**
     * Each value is a get. or post. prefix followed by a dotted name; RxSocket sends these under
     * the tt key, as its login does with post.login.
     */
    public static class TransactionType {

        public static final String GET_LOGIN = "get.login";
        public static final String GET_TYPING = "get.typing";
        public static final String GET_SESSION_USERS = "get.session.users";
        public static final String GET_PRIVACY = "get.privacy";
        public static final String GET_SCREENSHOT = "get.screenshot";
        public static final String GET_MESSAGE = "get.message";
        public static final String GET_MESSAGE_REPORT = "get.message.report";
        public static final String GET_REVOKE_MESSAGE = "get.message.revoke";
        public static final String POST_MESSAGE = "post.message";
        public static final String POST_MESSAGE_REPORT = "post.message.report";
        public static final String POST_REVOKE_MESSAGE = "post.message.revoke";

    }

}
