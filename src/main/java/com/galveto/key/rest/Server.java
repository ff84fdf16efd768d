/*
 * Wraps each backend endpoint the app calls in a static method that fills in the URL, HTTP verb,
 * body parameters and response type, then hands them on. Most methods end in one of the private
 * send overloads. Those overloads all funnel into the six-argument send, which builds a
 * RestBuilder and fires its request, with any missing piece passed as null. The two upload paths,
 * the file version of ProfileUpdate and Help with a file, instead fill a ProfileBuilder or
 * HelpBuilder and call sendFile on the FileUploadHelper it builds. Shared state is read from
 * static fields: display language, push token, user id and version info.
 */
package com.galveto.key.rest;

import android.app.Activity;

import com.galveto.inviand.callback.CallBackWithModel;
import com.galveto.inviand.rest.MethodType;
import com.galveto.inviand.rest.RestBuilder;
import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.inviand.utility.Utility;
import com.galveto.key.activities.login.LoginVerificationActivity;
import com.galveto.key.model.ProfileModel;
import com.galveto.key.model.TermsModel;
import com.galveto.key.rest.builder.HelpBuilder;
import com.galveto.key.rest.builder.ProfileBuilder;
import com.galveto.key.utility.AppParameters;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Server {

    /**
     * Passes the activity through to send, whereas Info and UserInfo go through overloads that
     * send a null activity; aClass names the type the reply is read into.
     */
    public static void GetCountryCodes(Activity activity, Class<?> aClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/countries";
        send(activity, url, MethodType.get, aClass, listener);
    }

    public static void Profile(Activity activity, Class<?> aClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/profile";
        send(activity, url, MethodType.get, aClass, listener);
    }

    public static void Info(Class<?> aClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/info";
        send(url, MethodType.get, aClass, listener);
    }

    /**
     * The session id is joined onto the path as is, so "abc" gives .../session/info/abc; it is not
     * encoded, and a null id becomes the text "null".
     */
    public static void UserInfo(String sessionId, Class<?> aClass, CallBackWithModel listener) {
       String url = "https://www.app-backend.example/session/info/" + sessionId;
        send(url, MethodType.get, aClass, listener);

    }

    public static void Register(Activity activity, String phoneNumber, String countryCode,
                                CallBackWithModel listener) {
        String url = "https://www.app-backend.example/user/msisdn";
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("msisdn", phoneNumber);
        params.put("country_id", countryCode);
        params.put("lang", AppParameters.sDisplayLanguage);
        // The push token is added only when non-empty, and AppControl.PushToken must not be null
        // because isEmpty is called on it; the same guard appears in the other registration and
        // profile calls.
        if(!AppControl.PushToken.isEmpty())
            params.put("ns_device_token", AppControl.PushToken);
        // activity must be non-null here, since its application context supplies the version id.
        params.put("version", Utility.GetVersionId(activity.getApplicationContext()));
        // When the caller is the verification screen itself, the request goes out with a null
        // activity, as the activity-less overloads do; any other caller's activity is passed on.
        // No response class is given, so send receives null for it.
        Activity paraActivity = activity;
        if(activity instanceof LoginVerificationActivity){
            paraActivity = null;
        }
        send(paraActivity, url, MethodType.post, params, listener);
    }

    public static void RegisterValidation(Activity activity, String phoneNumber, String otpCode, Class<?> aClass,
                                          CallBackWithModel listener) {
        String url = "https://www.app-backend.example/user/msisdn/validation";
        Map<String, Object> params = new HashMap<>();
        params.put("msisdn", phoneNumber);
        params.put("msisdn_code", otpCode);
        params.put("platform", "android");
        // The activity only supplies the device id and version; the request itself goes through
        // the overload that passes a null activity.
        params.put("platform_id", Utility.GetDeviceID(activity.getApplicationContext()));
        params.put("lang", AppParameters.sDisplayLanguage);
        params.put("version", Utility.GetVersionId(activity.getApplicationContext()));
        if(!AppControl.PushToken.isEmpty())
        params.put("ns_device_token", AppControl.PushToken);
        send(url, MethodType.post, params, aClass, listener);
    }

    public static void UserPlatform(Activity activity, Class<?> aClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/user/platform";
        Map<String, Object> params = new HashMap<>();
        params.put("platform_id", Utility.GetDeviceID(activity.getApplicationContext()));
        params.put("platform", "android");
        // The user id is read from UserAccount at the moment this runs, so whatever it holds then
        // is what the server receives.
        params.put("user_id", UserAccount.USER_ID);
        params.put("lang", AppParameters.sDisplayLanguage);
        if(!AppControl.PushToken.isEmpty())
        params.put("ns_device_token", AppControl.PushToken);
        // This call takes its version from AppControl.VersionInfo, while the other calls compute
        // it from the application context with Utility.GetVersionId.
        params.put("version", AppControl.VersionInfo);
        send(url, MethodType.put, params, aClass, listener);
    }

    /**
     * Multipart profile update: the image file and the text fields are loaded into a
     * ProfileBuilder and sent by the FileUploadHelper it builds, not through send.
     */
    public static void ProfileUpdate(Activity activity, File file, byte gender, String birthdate, String firstName,
                                     String lastName,Class<?> aClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/profile";
        // The string "profile_image" goes into the builder's profileImage slot as a key name, not
        // image data.
        String KEY_PROFILE_IMAGE = "profile_image";


        ProfileBuilder profileBuilder =new ProfileBuilder().setActivity(activity)
                .setFile(file)
                .setProfileImage(KEY_PROFILE_IMAGE)
                .setGender(gender)
                .setBirthdate(birthdate)
                .setFirstName(firstName)
                .setLastName(lastName)
                .setListenerModel(listener)
                .setResponseClass(aClass)
                .setUrl(url);

        // birthdate must be non-null, because isEmpty is called on it.
        if(!birthdate.isEmpty())
            profileBuilder.setBirthdate(birthdate);
            FileUploadHelper fileUploadHelper = profileBuilder
                .build();
        // Nothing is uploaded until sendFile is called on the helper the builder returned.
        fileUploadHelper.sendFile();
    }

    /**
     * Text-only profile update to the same URL as the upload variant, posted as a body through
     * send with the activity attached.
     */
    public static void ProfileUpdate(Activity activity, String firstName, String lastName, byte gender, String birthdate,

                                     Class<ProfileModel> profileModelClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/profile";
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        // The birthdate key is left out of the body when the value is empty, rather than sent
        // blank; birthdate must be non-null.
        if (!birthdate.isEmpty())
            params.put("birthdate", birthdate);
        // The byte gender is sent as its decimal text, so gender 1 becomes "1".
        params.put("gender", String.valueOf(gender));
        params.put("platform_id", Utility.GetDeviceID(activity.getApplicationContext()));
        params.put("lang", AppParameters.sDisplayLanguage);
        if(!AppControl.PushToken.isEmpty())
        params.put("ns_device_token", AppControl.PushToken);
        params.put("version", Utility.GetVersionId(activity.getApplicationContext()));
        send(activity, url, MethodType.post, params, profileModelClass, listener);
    }

    public static void PushNotification(CallBackWithModel listener) {
        String url = "https://www.app-backend.example/users/notification/";
        Map<String, Object> params = new HashMap<>();
        // Unlike the registration calls, the token is put in with no emptiness check, so an empty
        // token is sent as an empty string.
        params.put("pushToken", AppControl.PushToken);
        send(url, MethodType.put, params, listener);
    }

    /**
     * Posts the contacts string to contact/add through the activity-less overload; ContactAdd
     * posts the same key to contact with the activity attached.
     */
    public static void Contact(Activity activity, String contacts, Class<?> aClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/contact/add";
        Map<String, Object> params = new HashMap<>();
        params.put("contacts", contacts);
        send(url, MethodType.post, params, aClass, listener);
    }

    public static void GetContact(Activity activity, Class<?> responseClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/contact";
        send(url, MethodType.get, responseClass, listener);
    }

    public static void ContactAdd(Activity activity, String contacts, Class<?> responseClass,
                                  CallBackWithModel listener) {
        String url = "https://www.app-backend.example/contact";
        Map<String, Object> params = new HashMap<>();
        params.put("contacts", contacts);
        send(activity, url, MethodType.post, params, responseClass, listener);
    }

    /**
     * Removes a contact by msisdn with a DELETE that carries a body map; no activity or response
     * class is given.
     */
    public static void ContactDelete(String msisdn, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/contact";
        Map<String, Object> params = new HashMap<>();
        params.put("msisdn", msisdn);
        send(url, MethodType.delete, params, listener);
    }


    public static void NickName(Activity activity, String sid, String msisdn, String nickname,
                                Class<?> responseClass, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/contact/nickname";
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("msisdn", msisdn);
        params.put("nickname", nickname);
        send(activity, url, MethodType.put, params, responseClass, listener);
    }


    /**
     * Block and UnBlock send the same sid body to different paths under settings.
     */
    public static void Block(Activity activity, String id, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/block";
        Map<String, Object> params = new HashMap<>();
        params.put("sid", id);
        send(activity, url, MethodType.put, params, listener);
    }

    public static void MyPrivacy(Activity activity, boolean isPrivacy, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/privacy";
        Map<String, Object> params = new HashMap<>();
        // The flag travels as an integer: true as 1, false as 0.
        params.put("privacy", isPrivacy ? 1 : 0);
        send(activity, url, MethodType.put, params, listener);
    }

    public static void UnBlock(Activity activity, String id, CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/unblock";
        Map<String, Object> params = new HashMap<>();
        params.put("sid", id);
        send(activity, url, MethodType.put, params, listener);
    }

    public static void Help(Activity activity, String messsage, File file,
                            CallBackWithModel listener) {
        String url = "https://www.app-backend.example/settings/help";
            if(file != null){//otherwise send normal string data
                HelpBuilder helpBuilder = new HelpBuilder()
                        .setActivity(activity)
                        .setFile(file)
                        .setMessage(messsage)
                        .setUrl(url)
                        .setListenerModel(listener);
               // The file, message, URL and listener set above ride inside the builder; this path
               // sets no response class, as HelpBuilder has no slot for one.
               FileUploadHelper fileUploadHelper = helpBuilder
                        .build();
                fileUploadHelper.sendFile();
            }else{
                // The plain path posts only the message key and passes a null response class.
                Map<String, Object> params = new HashMap<>();
                params.put("message", messsage);
                send(activity, url, MethodType.post, params, listener);
            }
    }


    public static void Privacy(CallBackWithModel listener) {
        // The :lang placeholder is swapped for the display language, so with "en" the URL ends in
        // /privacy/contract/en; the reply is read as a TermsModel.
        String url = "https://www.app-backend.example/privacy/contract/:lang";
        url = url.replace(":lang", AppParameters.sDisplayLanguage);
        send(url, MethodType.get, TermsModel.class, listener);
    }


    /**
     * The overloads below differ only in which of activity, params and response class they take;
     * each fills the rest with null and calls the six-argument send.
     */
    private static void send(Activity activity, String url, MethodType methodType, CallBackWithModel listener) {
        send(activity, url, methodType, null, null, listener);
    }

    private static void send(Activity activity, String url, MethodType methodType, Map<String, Object> params,
                             CallBackWithModel listener) {
        send(activity, url, methodType, params, null, listener);
    }

    private static void send(Activity activity, String url, MethodType methodType, Class<?> responseClass,
                             CallBackWithModel listener) {
        send(activity, url, methodType, null, responseClass, listener);
    }

    private static void send(String url, MethodType methodType, Map<String, Object> params, Class<?> responseClass,
                             CallBackWithModel listener) {
        send(null, url, methodType, params, responseClass, listener);
    }

    private static void send(String url, MethodType methodType, Map<String, Object> params,
                             CallBackWithModel listener) {
        send(null, url, methodType, params, null, listener);
    }

    private static void send(String url, MethodType methodType, Class<?> aClass,
                             CallBackWithModel listener) {
        send(null, url, methodType, null, aClass, listener);
    }

    private static void send(Activity activity, String url, MethodType methodType, Map<String, Object> params,
                             Class<?> aClass, CallBackWithModel listener) {
        // A fresh RestBuilder is built for each request; a null activity, body or response class
        // is handed to it as null, and sendRequest then starts the call.
        RestBuilder restBuilder = new RestBuilder.Builder()
                .setActivity(activity)
                .setServiceUrl(url)
                .setMethodType(methodType)
                .setBody(params)
                .setListenerModel(listener)
                .setResponseClass(aClass)
                .build();
        restBuilder.sendRequest();
    }


}
