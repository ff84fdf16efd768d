/*
 * Callback contract for a sender's privacy being switched on or off.
 */
package com.galveto.inviand.socket.callback;

public interface PrivacyListener {

    void onUserPrivacyOn(String sender);

    void onUserPrivacyOff(String sender);

}
