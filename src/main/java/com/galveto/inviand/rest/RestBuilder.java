/*
 * Builds one JSON REST call and sends it on a background AsyncTask, showing a progress dialog
 * while it runs if an Activity is given. Builder collects the path, body, verb, listener and model
 * class. sendRequest runs callJanAPIService off the UI thread, and onPostExecute turns its result
 * into a listener call. That result is either a Boolean (true for any failure, false for success
 * without data) or the data parsed by Gson. The static callBack is shared by every instance and
 * fires when the server reports error code 10104.
 */
package com.galveto.inviand.rest;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galveto.inviand.R;
import com.galveto.inviand.callback.CallBack;
import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.utility.MyLog;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.inviand.views.AnimatedDialog;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestBuilder {
    private Activity activity;
    private String serviceUrl;
    private Map<String, Object> bodyMap;
    private MethodType methodType;
    private CallBackWithModel listenerModel;
    private Class responseClass;
    /**
     * Static, so setting it through any instance replaces it for every request.
     */
    public static CallBack callBack;

    public RestBuilder() {
    }

    public void setCallBack(CallBack callBack) {
        RestBuilder.callBack = callBack;
    }

    public RestBuilder(Builder builder) {
        this.activity = builder.activity;
        this.serviceUrl = builder.serviceUrl;
        this.bodyMap = builder.bodyMap;
        this.methodType = builder.methodType;
        this.responseClass = builder.responseClass;
        this.listenerModel = builder.listenerModel;
    }

    public void sendRequest() {
        new CallService().execute();
    }

    private class CallService extends AsyncTask<Object, Object, Object> {
        AnimatedDialog animatedDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog exists only when an Activity is set; onPostExecute checks the same field
            // before dismissing it.
            if (activity != null) {
                animatedDialog = new AnimatedDialog(activity);
                animatedDialog.showDialog();
            }
        }

        @Override
        protected Object doInBackground(Object... strings) {
            return callJanAPIService();
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // A Boolean result picks onError or onSuccesStatus; any other type fails the cast and
            // is passed on as the parsed model.
            try {
                boolean error = (boolean) object;
                if (error) {
                    listenerModel.onError();
                } else {
                    listenerModel.onSuccesStatus();
                }
            } catch (ClassCastException ex) {
                listenerModel.onSuccesModel(object);
            }
            if (activity != null) {
                animatedDialog.dismissDialog();
            }
        }
    }

    /**
     * Runs on the worker thread. It returns true on failure, false when the server reports no
     * error and sends no data, or the data object parsed into responseClass.
     */
    private Object callJanAPIService() {
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            JSONObject jsonBody = null;
            RequestBody body = null;
            if (bodyMap != null) {
            	// A contacts entry replaces the whole body: its value's string form is parsed as a
            	// JSON array, so {contacts: "[1,2]", x: 3} is sent as {"contacts":[1,2]} and x is
            	// dropped. Text that does not parse ends the call as an error with no toast.
            	if (bodyMap.containsKey("contacts")){
               try {
                   JSONArray jsonArray = new JSONArray(String.valueOf(bodyMap.get("contacts")));
                   jsonBody = new JSONObject();
                   jsonBody.put("contacts", jsonArray);
               }catch (JSONException ex){
                   return true;
               }
			   }else{
                   jsonBody = new JSONObject(bodyMap);
               }
                MyLog.M("paramters" + jsonBody);
                body = RequestBody.create(JSON, jsonBody.toString());
            }

            Request.Builder builder = new Request.Builder();
            builder.addHeader("content-type", "application/json");
            // The token header is sent only once a non-empty user token is stored.
            if (!UserAccount.USER_TOKEN.isEmpty())
                builder.addHeader("token", UserAccount.USER_TOKEN);

            // GET ignores the body. With a null methodType no branch runs, and the builder keeps
            // its default method.
            if (methodType == MethodType.post)
                builder.post(body);
            else if (methodType == MethodType.get)
                builder.get();
            else if (methodType == MethodType.put)
                builder.put(body);
            else if (methodType == MethodType.delete)
                builder.delete(body);

            Request request = builder.url(AppControl.backend(serviceUrl)).build();
            Response response = client.newCall(request).execute();
            String serverResponse = response.body().string();
            MyLog.M("serviceUrl = " + serviceUrl + " serverResponse = " + serverResponse);
            // Expects a top-level error object holding status, code and description. A missing
            // error object or non-JSON text throws JSONException and is reported as a service
            // error.
            try {
                JSONObject jsonObject = new JSONObject(serverResponse);
                if (jsonObject.getJSONObject("error").getBoolean("status")) {
                    JSONObject errorObject = jsonObject.getJSONObject("error");
                    // The shared callBack runs before the toast, and the call still counts as a
                    // failure.
                    if (errorObject.getString("code").equals("10104") && callBack != null){
                        callBack.Invoke();
                    }
                    showToast(errorObject.getString("description"));
                    return true;
                } else if (jsonObject.has("data")) {
                    // A reply with data requires responseClass. The NullPointerException thrown
                    // here is not caught by either catch block.
                    if (responseClass == null) {
                        throw new NullPointerException("GsonModel can not be null");
                    }
                    Gson gson = new GsonBuilder().create();
                    // data must be a JSON object; an array there raises JSONException and takes
                    // the service-error path.
                    return gson.fromJson(jsonObject.getJSONObject("data").toString(), responseClass);
                }
            } catch (JSONException ex) {
                if (activity != null) {
                    showToast(activity.getString(R.string.error_service));
                }
                return true;
            }
        } catch (IOException ex) {
            if (activity != null) {
                showToast(activity.getString(R.string.no_internet));
            }
            return true;
        }
        return false;
    }

    private void showToast(String message) {
        // Toasts need the UI thread, so the message is posted there from the worker; without an
        // Activity nothing is shown.
        if (activity != null)
            activity.runOnUiThread(() -> {
                Toast.makeText(activity.getApplicationContext()
                        , message, Toast.LENGTH_LONG).show();
            });
    }

    /**
     * Setters only store values and return the Builder for chaining. build copies the current
     * values into a new RestBuilder, so later setter calls do not change requests already built.
     */
    public static class Builder {
        private Activity activity;
        private String serviceUrl;
        private Map<String, Object> bodyMap;
        private MethodType methodType;
        private CallBackWithModel listenerModel;
        private Class responseClass;

        public Activity getActivity() {
            return activity;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setServiceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
            return this;
        }

        public Map<String, Object> getBody() {
            return bodyMap;
        }

        public Builder setBody(Map<String, Object> body) {
            this.bodyMap = body;
            return this;
        }

        public Builder setMethodType(MethodType methodType) {
            this.methodType = methodType;
            return this;
        }

        public Builder setListenerModel(CallBackWithModel listenerModel) {
            this.listenerModel = listenerModel;
            return this;
        }

        public Builder setResponseClass(Class responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        public RestBuilder build() {
            return new RestBuilder(this);
        }
    }

}
