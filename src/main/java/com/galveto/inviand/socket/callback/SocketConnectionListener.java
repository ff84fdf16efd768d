/*
 * Callback contract reporting a socket connection's success, or an error text.
 */
package com.galveto.inviand.socket.callback;

public interface SocketConnectionListener {

    void onConnected();
    void onError(String error);

}
