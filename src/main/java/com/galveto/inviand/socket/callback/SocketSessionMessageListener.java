/*
 * Serializable callback contract that receives a count of new messages.
 */
package com.galveto.inviand.socket.callback;

import java.io.Serializable;

public interface SocketSessionMessageListener extends Serializable {

    void onUserNotifyMessagesNew(int messagesCount);

}
