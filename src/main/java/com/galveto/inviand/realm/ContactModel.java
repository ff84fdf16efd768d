/*
 * Realm entity for one contact, keyed by msisdn, whose Gson annotations map snake_case JSON keys
 * such as contact_name and profile_image onto its fields. Display names come from getNickName,
 * which reads the static AppControl.sMapContact map keyed by msisdn whenever the stored nickname
 * is unusable. The blocked and active flags carry no annotation, so Gson uses the field names
 * isBlocked and isActive as JSON keys.
 */
package com.galveto.inviand.realm;

import com.google.gson.annotations.SerializedName;
import com.galveto.inviand.utility.AppControl;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ContactModel extends RealmObject {
    /**
     * Primary key, so at most one stored contact per msisdn; getNickName also uses it as the
     * lookup key into AppControl.sMapContact.
     */
    @PrimaryKey
    private String msisdn;
    @SerializedName("contact_name")
    private String contactName;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("profile_image")
    private String profileImage;
    private boolean isBlocked;
    private boolean isActive;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }


    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    // Without a usable nickname, falls back to the contact-book name, then to the msisdn
    public String getNickName() {
        // Starts from the stored value; only the final branch keeps it, and the stored field is
        // never changed by this getter.
        String val = this.nickName;
        // A null msisdn with no nickname and no map entry leaves val null, and the replace call
        // below then throws a NullPointerException.
        if (nickName == null) {
            if (AppControl.sMapContact.get(msisdn) != null) {
                val = AppControl.sMapContact.get(msisdn);
            } else
                val = msisdn;
        } else if (nickName.equals("null")) {
            if (AppControl.sMapContact.get(msisdn) != null) {
                val = AppControl.sMapContact.get(msisdn);
            } else
                val = msisdn;
        } else if (nickName.isEmpty()) {
            if (AppControl.sMapContact.get(msisdn) != null) {
                val = AppControl.sMapContact.get(msisdn);
            } else
                val = msisdn;
        } else {
            val = nickName;
        }
        // Line breaks become spaces, so "Ann\nLee" is returned as "Ann Lee".
        val = val.replace("\n", " ");
        return val;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
