package com.galveto.key.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of settings/info and user/platform: the last transaction id, the token, the privacy flag
 * and the message key pair with its check text.
 */
public class InfoModel {
    @SerializedName("last_tid")
    public String lastTid;
    public String token;
    public int privacy;
    public String key1;
    public String key2;
    @SerializedName("ect_text")
    public String ectText;
}
