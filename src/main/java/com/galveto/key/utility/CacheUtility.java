/*
 * Persists the signed-in user's profile, lock settings, timers and cached server responses in
 * Android SharedPreferences, and mirrors some of them into the static UserAccount fields. Every
 * value except the push token lives in the "pref_user_info" file. The push token has its own file,
 * so clearAll wipes everything else while the push token survives. Setters write with commit(),
 * which blocks until the write is done. Getters fall back to a fixed default when a key is absent:
 * "" for strings, false for flags, and 23 for the numeric timers and the timestamp.
 */
package com.galveto.key.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.galveto.inviand.callback.CallBack;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.realm.KeyModel;
import com.galveto.inviand.realm.MessageModel;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.inviand.utility.Utility;

import io.realm.Realm;

/**
 * Stateless: every method is static and reads the preferences afresh on each call, so a value
 * written by one call is seen by the next.
 */
public class CacheUtility {
    /**
     * Keeps UserAccount.USER_TOKEN and the stored "token" key in step; this is the same key that
     * setUserPref writes and loadUserPref reads.
     */
    public static void setToken(Context context,String token){
        UserAccount.USER_TOKEN=token;
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("token", token);
        editor.commit();
    }
    /**
     * Reads only from disk, not from UserAccount; returns "" when no token has been saved or after
     * clearAll.
     */
    public static String getToken(Context context){
        String ret;
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        ret = sharedpreferences.getString("token", "");
        return ret;
    }
    /**
     * True only when a non-empty userId is stored; an empty string saved through setUserPref
     * counts as absent.
     */
    public  static  boolean hasUserId(Context context){
        String ret;
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        ret = sharedpreferences.getString("userId", "");
        return  !ret.isEmpty();
    }

    /**
     * Refreshes only UserAccount.USER_ID from disk and leaves the other profile fields as they
     * are; loadUserPref reloads all of them.
     */
    public  static void loadUserId(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        UserAccount.USER_ID = sharedpreferences.getString("userId", "");
    }

    /**
     * Stored under its own key, separate from the "msisdn" key that setUserPref writes, so the two
     * values can differ.
     */
    public static void setCacheMsisdn(Context context, String msisdn){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("pref_msisdn_cache",msisdn);
        editor.commit();

    }

    public static String getCacheMsisdn(Context context){
        String ret;
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        ret = sharedpreferences.getString("pref_msisdn_cache", "");
        return ret;
    }

    /**
     * Sets every UserAccount field first, then writes the same seven values in one commit, then
     * calls savedEvent on the calling thread once the write has finished. savedEvent must be
     * non-null, because Invoke is called on it unconditionally.
     */
    public static void setUserPref(Context context, String token, String userId, String userName, String msisdn, String gender, String profileImageUrl, String bitrhday, final CallBack savedEvent){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        UserAccount.USER_TOKEN=token;
        UserAccount.USER_ID=userId;
        UserAccount.USER_USER_NAME=userName;
        UserAccount.USER_MSISND=msisdn;
        UserAccount.USER_GENDER=gender;
        UserAccount.USER_IMAGE_URL=profileImageUrl;
        UserAccount.USER_BIRTH_DATE =bitrhday;

        editor.putString("token", token);
        editor.putString("userId", userId);
        editor.putString("userName", userName);
        editor.putString("msisdn", msisdn);
        editor.putString("gender", gender);
        editor.putString("profile_url", profileImageUrl);
        editor.putString("birthdate", bitrhday);
        editor.commit();


        savedEvent.Invoke();
    }
    /**
     * Counterpart of setUserPref: copies the stored values into UserAccount, using "" for any
     * missing key. It also reads "first_name" and "last_name", which no method in this class
     * writes, so after clearAll or on a first run every field is "".
     */
    public static void loadUserPref(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);

        UserAccount.USER_TOKEN= sharedpreferences.getString("token", "");
        UserAccount.USER_ID= sharedpreferences.getString("userId", "");
        UserAccount.USER_USER_NAME= sharedpreferences.getString("userName", "");
        UserAccount.USER_MSISND= sharedpreferences.getString("msisdn", "");

        UserAccount.USER_FIRST_NAME = sharedpreferences.getString("first_name","");
        UserAccount.USER_LAST_NAME = sharedpreferences.getString("last_name","");
        UserAccount.USER_GENDER = sharedpreferences.getString("gender","");
        UserAccount.USER_IMAGE_URL = sharedpreferences.getString("profile_url","");
        UserAccount.USER_BIRTH_DATE = sharedpreferences.getString("birthdate","");
    }

    /**
     * Stores the response string as given; getContactPref returns it unchanged, or "" if nothing
     * was saved.
     */
    public static void setContactPref(Context context,String response){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("pref_contact",response);
        editor.commit();
    }

    public static String getContactPref(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getString("pref_contact", "");
    }

    /**
     * Uses the separate "pref_push_token" file, which clearAll does not touch, so the push token
     * survives a wipe; KeyApplication reads it at startup into AppControl.PushToken.
     */
    public static void setPushToken(Context context,String token){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_push_token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("push_token_pref",token);
        editor.commit();
    }

    public static String getPushToken(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_push_token", Context.MODE_PRIVATE);
        return sharedpreferences.getString("push_token_pref", "");
    }


    /**
     * The pattern and the lock code are kept under separate keys, so setting one does not reset
     * the other; both read back as "" when never set.
     */
    public static void setLockPattern(Context context,String pattern){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("pref_pattern",pattern);
        editor.commit();
    }

    public static String getLockPattern(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getString("pref_pattern", "");
    }

    public static void setLockCode(Context context,String code){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("lock_code",code);
        editor.commit();
    }

    public static String getLockCode(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getString("lock_code", "");
    }

    /**
     * Read back by getTimerToScreenSaver, which returns 23 when nothing has been stored.
     */
    public static void setTimerToScreenSaver(Context context,int value){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("timer_pref_screen_saver",value);
        editor.commit();
    }

    public static int getTimerToScreenSaver(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getInt("timer_pref_screen_saver",23);
    }


    public static void setTimerToLock(Context context,int value){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("timer_pref",value);
        editor.commit();
    }

    public static int getTimerToLock(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getInt("timer_pref",23);
    }


    /**
     * Stores the chosen option; KeyApplication.onCreate maps it through its table (1→5, 2→15,
     * 3→30, 4→60) and keeps the default 23 unchanged.
     */
    public static void setAutoRevokeTimer(Context context,int newVal){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("delete_pref",newVal);
        editor.commit();
    }

    public static int getAutoRevokeTimer(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getInt("delete_pref",23);
    }

    /**
     * Stored as a long; getLastTimeStamp returns 23, not 0, when nothing has been saved, so a
     * check against 0 will not detect an unset value.
     */
    public static void setLastTimeStamp(Context context,long newVal){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("pref_last_time",newVal);
        editor.commit();
    }

    public static long getLastTimeStamp(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getLong("pref_last_time",23);
    }


    public static void setFingerPrint(Context context,boolean status){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("finger_print_pref",status);
        editor.commit();
    }

    public static boolean getFingerPrint(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean("finger_print_pref",false);
    }

    /**
     * Stores lockType.toString(), so lockType must be non-null. getDefaultLockType returns that
     * string rather than the enum, or "" if nothing was stored, and KeyApplication copies it into
     * AppParameters.sLockType at startup.
     */
    public static  void setDefaultLockType(Context context, AppParameters.LockType lockType){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("default_lock_pref",lockType.toString());
        editor.commit();
    }

    public static  String getDefaultLockType(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        return sharedpreferences.getString("default_lock_pref","");
    }


    /**
     * Wipes "pref_user_info", the locally kept message id, and all MessageModel, ContactModel and
     * KeyModel rows. The three deletes run inside one Realm transaction, so they are committed
     * together. The push token file is left in place.
     */
    public static void clearAll(Context context){
        SharedPreferences prefs = context.getSharedPreferences("pref_user_info",context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        Utility.clearLocalMessageId(context);
        // Uses the default Realm configuration, so Realm.setDefaultConfiguration in
        // KeyApplication.onCreate must have run first; the instance is closed once the transaction
        // returns.
        Realm realmInstance = Realm.getDefaultInstance();
        realmInstance.executeTransaction(realm -> {
            realm.where(MessageModel.class).findAll().deleteAllFromRealm();
            realm.where(ContactModel.class).findAll().deleteAllFromRealm();
            realm.where(KeyModel.class).findAll().deleteAllFromRealm();
        });
        realmInstance.close();
    }

    /**
     * Controls whether notifications hide message content; KeyApplication.showNotification and
     * sendNotification read this flag through blured.
     */
    public static void setBlur(Context context,boolean b) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("pref_matrix_settings",b);
        editor.commit();
    }


    /**
     * Returns a boxed Boolean that is never null here, because getBoolean falls back to false.
     */
    public static Boolean blured(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
       return sharedpreferences.getBoolean("pref_matrix_settings",false);
    }

}
