/*
 * Callback contract asking for a notification to be shown for one message.
 */
package com.galveto.inviand.socket.callback;

import com.galveto.inviand.realm.MessageModel;

public interface SocketNotificationListener {

    void showNotification(MessageModel model);

}
