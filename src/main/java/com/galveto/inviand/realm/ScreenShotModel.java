package com.galveto.inviand.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keeping one boolean flag per session. The sessionId primary key allows at most one
 * row for each session.
 */
public class ScreenShotModel extends RealmObject {
    @PrimaryKey
    private String sessionId;
    private boolean isSend;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }
}
