/*
 * Collects the values for a chat file upload: the file, target URL, content type, session id,
 * transectionId and message. Each chained setter returns the builder, and build hands the whole
 * builder to a new FileUploadHelper. Unlike HelpBuilder and ProfileBuilder, it has no listener or
 * response class.
 */
package com.galveto.key.rest.builder;

import android.app.Activity;

import com.galveto.key.rest.FileUploadHelper;

import java.io.File;

public class ChatBuilder{
    private Activity activity;
    private File file;
    private String url;
    private String contentType;
    private String sessionId;
    /**
     * Left at 0 when setTransectionId is never called, since an int field cannot be null.
     */
    private int transectionId;
    private String message;


    public ChatBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ChatBuilder setTransectionId(int transectionId) {
        this.transectionId = transectionId;
        return this;
    }

    public ChatBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public ChatBuilder setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ChatBuilder setUrl(String url) {
        this.url = url;
        return this;
    }


    public ChatBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public ChatBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }


    public Activity getActivity() {
        return activity;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getTransectionId() {
        return transectionId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A new helper is made on each call, from whatever the fields hold at that moment.
     */
    public FileUploadHelper build() {
        return new FileUploadHelper(this);
    }
}
