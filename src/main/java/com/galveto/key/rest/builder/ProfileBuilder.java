/*
 * Carries every input of a profile update with an image from Server.ProfileUpdate to
 * FileUploadHelper: activity, file, URL, names, gender, birthdate, image field key, listener and
 * response class. Each setter stores one value and returns the builder so the calls chain. A later
 * call for the same field overwrites the earlier value, and build passes the filled builder to a
 * new FileUploadHelper.
 */
package com.galveto.key.rest.builder;

import android.app.Activity;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.key.rest.FileUploadHelper;

import java.io.File;

public class ProfileBuilder{
    private Activity activity;
    private File file;
    private String url;
    private String firstName;
    private String lastName;
    /**
     * A byte, so it stays 0 if setGender is never called.
     */
    private byte gender;
    private String birthdate;
    /**
     * Holds a key name, not image data; Server sets it to "profile_image".
     */
    private String profileImage;
    private CallBackWithModel listenerModel;
    /**
     * The class the caller passes for the response; stays null if never set.
     */
    private Class<?> responseClass;


    public Activity getActivity() {
        return activity;
    }

    public ProfileBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public File getFile() {
        return file;
    }

    public ProfileBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ProfileBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public ProfileBuilder setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public ProfileBuilder setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public byte getGender() {
        return gender;
    }

    public ProfileBuilder setGender(byte gender) {
        this.gender = gender;
        return this;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public ProfileBuilder setBirthdate(String birthdate) {
        this.birthdate = birthdate;
        return this;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public ProfileBuilder setProfileImage(String profileImage) {
        this.profileImage = profileImage;
        return this;
    }

    public CallBackWithModel getListenerModel() {
        return listenerModel;
    }

    public ProfileBuilder setListenerModel(CallBackWithModel listenerModel) {
        this.listenerModel = listenerModel;
        return this;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public ProfileBuilder setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    /**
     * Each call makes a separate helper from the current field values.
     */
    public FileUploadHelper build() {
        return new FileUploadHelper(this);
    }
}
