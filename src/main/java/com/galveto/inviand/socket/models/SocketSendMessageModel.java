/*
 * Outgoing message shape whose four string fields Gson maps to the short JSON keys ct, m, tid and
 * sid.
 */
package com.galveto.inviand.socket.models;

import com.google.gson.annotations.SerializedName;

public class SocketSendMessageModel {

    @SerializedName("ct")
    public String contentType;

    @SerializedName("m")
    public String message;

    @SerializedName("tid")
    public String transectionId;

    @SerializedName("sid")
    public String sessionId;

}
