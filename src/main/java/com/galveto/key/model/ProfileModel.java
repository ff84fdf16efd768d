/*
 * Gson fills userId and profileImage from the user_id and profile_image keys of the reply.
 */
package com.galveto.key.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of settings/profile.
 */
public class ProfileModel {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("profile_image")
    public String profileImage;
}
