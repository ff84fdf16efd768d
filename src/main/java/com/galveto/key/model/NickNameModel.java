/*
 * Gson maps the nickname, plus the session_id and contact_name keys, into the camel-case fields.
 */
package com.galveto.key.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of contact/nickname.
 */
public class NickNameModel {
    public String nickname;
    @SerializedName("session_id")
    public String sessionId;
    @SerializedName("contact_name")
    public String contactName;
}
