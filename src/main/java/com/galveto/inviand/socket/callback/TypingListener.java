/*
 * Callback contract fired with the ID of the user who is typing.
 */
package com.galveto.inviand.socket.callback;

public interface TypingListener {

    void onTypingEvent(String typingUserID);

}
