/*
 * Holds the activity, file, URL, message and listener for a help request with an attached file.
 * Server.Help fills it with chained setters and calls build, which passes the builder to a new
 * FileUploadHelper.
 */
package com.galveto.key.rest.builder;

import android.app.Activity;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.key.rest.FileUploadHelper;

import java.io.File;

public class HelpBuilder{
    private Activity activity;
    private File file;
    private String url;
    private String message;
    /**
     * The only callback slot; unlike ProfileBuilder, there is no response class.
     */
    private CallBackWithModel listenerModel;

    public CallBackWithModel getListenerModel() {
        return listenerModel;
    }

    public HelpBuilder setListenerModel(CallBackWithModel listenerModel) {
        this.listenerModel = listenerModel;
        return this;
    }

    public HelpBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public HelpBuilder setUrl(String url) {
        this.url = url;
        return this;
    }


    public HelpBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public HelpBuilder setActivity(Activity activity) {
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

    public String getMessage() {
        return message;
    }

    /**
     * Fields never set are still null when the helper is built.
     */
    public FileUploadHelper build() {
        return new FileUploadHelper(this);
    }


}
