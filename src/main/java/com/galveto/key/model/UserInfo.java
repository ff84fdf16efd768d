package com.galveto.key.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of session/info: the session, its state for the asking user (status 1: blocked by either
 * user) and the other users in it.
 */
public class UserInfo {
    public String sid;
    @SerializedName("session_status")
    public String sessionStatus;
    @SerializedName("is_blocked")
    private boolean blocked;
    private int status;
    public ArrayList<User> users;

    public boolean isBlocked() {
        return blocked;
    }

    public int getStatus() {
        return status;
    }

    public static class User {
        @SerializedName("profile_image")
        public String profileImage;
        public String privacy;
    }
}
