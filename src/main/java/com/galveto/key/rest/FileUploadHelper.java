/*
 * Each constructor builds the whole multipart form from a profile, chat or help builder, and then
 * sendFile posts it on an AsyncTask, with a token header when one is set. The file part streams
 * from disk through ProgressBody, which posts the percent together with transectionId whenever the
 * whole percent changes. upload turns the JSON reply into true for an error, a Gson model of
 * "data", or false, and onPostExecute hands that to the listener on the main thread.
 */
package com.galveto.key.rest;

import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.rest.RestBuilder;
import com.galveto.inviand.utility.Encryptor;
import com.galveto.inviand.utility.MyLog;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.inviand.utility.AppControl;
import com.galveto.key.rest.builder.ChatBuilder;
import com.galveto.key.rest.builder.HelpBuilder;
import com.galveto.key.rest.builder.ProfileBuilder;
import com.galveto.key.utility.MyMessageEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one multipart form with a file, built from a ProfileBuilder, ChatBuilder or HelpBuilder.
 * While the file is written, its progress goes out as MyMessageEvent with the builder's
 * transaction id (0 outside chats). The reply is read like RestBuilder's: an error calls onError,
 * "data" is parsed into the response class for onSuccesModel, otherwise onSuccesStatus; a chat
 * upload has no listener.
 */
public class FileUploadHelper {
    private File file;
    private String url;
    private int transectionId;
    private CallBackWithModel listenerModel;
    private Class<?> responseClass;
    /**
     * All parts are added in the constructors, before sendFile, because upload calls build() and
     * the built body is fixed from then on.
     */
    private MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public FileUploadHelper(ProfileBuilder builder) {
        file = builder.getFile();
        url = builder.getUrl();
        listenerModel = builder.getListenerModel();
        responseClass = builder.getResponseClass();
        addPart("first_name", builder.getFirstName());
        addPart("last_name", builder.getLastName());
        // Gender is always sent, in its string form, while null names are dropped by addPart.
        addPart("gender", String.valueOf(builder.getGender()));
        // As in the JSON update, an empty birthdate is left out.
        if (builder.getBirthdate() != null && !builder.getBirthdate().isEmpty())
            addPart("birthdate", builder.getBirthdate());
        addFile(builder.getProfileImage());
    }

    /**
     * The fields carry the socket message keys; the caption is encrypted as a sent text is.
     */
    public FileUploadHelper(ChatBuilder builder) {
        file = builder.getFile();
        url = builder.getUrl();
        transectionId = builder.getTransectionId();
        addPart("ct", builder.getContentType());
        addPart("sid", builder.getSessionId());
        addPart("tid", String.valueOf(transectionId));
        // A null caption is sent as the encryption of an empty string, so the m part is always
        // present.
        addPart("m", Encryptor.encrypt(builder.getMessage() != null ? builder.getMessage() : ""));
        addFile("file");
    }

    public FileUploadHelper(HelpBuilder builder) {
        file = builder.getFile();
        url = builder.getUrl();
        listenerModel = builder.getListenerModel();
        addPart("message", builder.getMessage());
        addFile("file");
    }

    private void addPart(String name, String value) {
        // Null values are skipped, so an absent field is missing from the form rather than sent
        // empty.
        if (value != null)
            bodyBuilder.addFormDataPart(name, value);
    }

    private void addFile(String name) {
        // The part's file name is the local file's name; its body reads the file only when OkHttp
        // writes the request.
        bodyBuilder.addFormDataPart(name, file.getName(), new ProgressBody());
    }

    public void sendFile() {
        new UploadTask().execute();
    }

    private class UploadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            return upload();
        }

        /**
         * As in RestBuilder: Boolean true is an error, false a reply without data, anything else a
         * parsed model.
         */
        @Override
        protected void onPostExecute(Object object) {
            if (listenerModel == null)
                return;
            if (object instanceof Boolean) {
                if ((Boolean) object)
                    listenerModel.onError();
                else
                    listenerModel.onSuccesStatus();
            } else {
                listenerModel.onSuccesModel(object);
            }
        }
    }

    private Object upload() {
        Request.Builder builder = new Request.Builder().url(AppControl.backend(url)).post(bodyBuilder.build());
        // The header is added only for a non-empty token, so a request without a login carries no
        // token header.
        if (UserAccount.USER_TOKEN != null && !UserAccount.USER_TOKEN.isEmpty())
            builder.addHeader("token", UserAccount.USER_TOKEN);
        // execute blocks until the reply arrives, which is why upload runs from doInBackground;
        // try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
            String serverResponse = response.body().string();
            MyLog.M("serviceUrl = " + url + " serverResponse = " + serverResponse);
            JSONObject jsonObject = new JSONObject(serverResponse);
            JSONObject errorObject = jsonObject.getJSONObject("error");
            if (errorObject.getBoolean("status")) {
                // Error code 10104 also runs RestBuilder's shared callback, when one is
                // registered, before the error result is returned.
                if ("10104".equals(errorObject.optString("code")) && RestBuilder.callBack != null)
                    RestBuilder.callBack.Invoke();
                return true;
            }
            // A reply with data but no response class, as for help and chat uploads, counts as
            // success without a model.
            if (jsonObject.has("data") && responseClass != null)
                return new GsonBuilder().create().fromJson(jsonObject.getJSONObject("data").toString(), responseClass);
            return false;
        } catch (IOException | JSONException e) {
            MyLog.M("FileUploadHelper.upload " + e.getMessage());
            // Network and parse failures, including a reply without an error object, are reported
            // as errors.
            return true;
        }
    }

    /**
     * The file's body; each percent it moves on is posted as a MyMessageEvent.
     */
    private class ProgressBody extends RequestBody {

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long written = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, count);
                    written += count;
                    // Example: a 20000-byte file read in full 8192-byte buffers gives
                    // 8192*100/20000 = 40, then 81, then 100 after the last 3616 bytes. An empty
                    // file never enters the loop, so there is no division by zero.
                    int percent = (int) (written * 100 / total);
                    // Only a change of whole percent posts an event, so many small reads do not
                    // flood the bus.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        EventBus.getDefault().post(new MyMessageEvent(percent, transectionId));
                    }
                }
            }
        }
    }
}
