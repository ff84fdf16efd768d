/*
 * Holds process-wide mutable state in public static fields, along with string constants used as
 * keys for intent extras and shared preferences. Any class can read or write the static fields
 * directly, so every activity shares one copy of each value, and the values last only as long as
 * the process. BaseActivity clears fromChat on each create and refreshes sCountry on each resume.
 * The nested classes hold only constants and have no behavior.
 */
package com.galveto.key.utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AppParameters {
    public static String sLockType;
    public static boolean sIsLoaded = false;
    public static boolean fromChat = false;
    public static boolean sIsUpdateNickName = false;
    public static boolean sSelfChange=false;
    public static boolean IsRequestPermission = false;
    /**
     * Starts as an empty array rather than null, so readers can iterate it before anything assigns
     * it.
     */
    public static JSONArray sContactJsonArray = new JSONArray();
    /**
     * Null until the first BaseActivity resume sets it from the default locale's country code.
     */
    public static String sCountry;
    /**
     * Has no initializer, so it stays null until some code assigns it.
     */
    public static Map<String, String> sMapGender;
    public static String sDisplayLanguage;
    /**
     * Starts empty; a lookup of a missing key returns null, which throws if unboxed straight to
     * int.
     */
    public static Map<Integer, Integer> mapScreenSaverTimes = new HashMap<>();
    /**
     * Defaults to 0 until assigned.
     */
    public static int sAutoRevokeTimer;


    /**
     * Reordering these values would change their ordinal() and values() positions: fingerPrint is
     * 0, pattern is 1 and code is 2.
     */
    public enum LockType {
        fingerPrint, pattern, code
    }

    // Intent TAG
    public static class IntentTags {
        /**
         * The string values, not the constant names, are the extra keys, so sender and receiver
         * must use the same constant. For example, TAG_FROM_PROFILE writes under "from_test".
         */
        public static final String TAG_PATH = "path";
        public static final String TAG_CAPTION = "caption";
        public static final String TAG_MSISDN = "msisdn";
        public static final String TAG_SOCIAL_ID = "social_id";
        public static final String TAG_SOCIAL_TOKEN = "social_token";
        public static final String TAG_COUNTRY_CODE = "countryCode";
        public static final String TAG_LOCAL_PATH = "local_path";
        public static final String TAG_MAP_LATITUDE = "getLatitude";
        public static final String TAG_MAP_LONGITUDE = "getLongitude";
        public static final String TAG_MAP_SHOW_BUTTON = "map_show_button";
        public static final String TAG_SELECTED_USER_ID = "selected_user_id";
        public static final String TAG_SELECTED_USER_NAME = "selected_user_name";
        public static final String TAG_SELECTED_MSISDN = "selected_user_msisdn";
        public static final String TAG_CHAT_SESSION_ID = "message_session_id";
        public static final String TAG_IMAGE_BYTE = "image_byte_array";
        public static final String TAG_VIDEO_PATH = "video_path";
        public static final String TAG_AUDIO_PATH = "audio_path";
        public static final String TAG_SELECTED_USER_IMAGE_URL = "user_image_url";
        public static final String TAG_FROM_PROFILE = "from_test";
        public static final String TAG_IS_SEND = "is_send";
    }

    // Shared Preferences TAG
    public static class PreferencesTags {
        /**
         * Values are the keys under which data is stored, so changing one leaves data written
         * under the old key unreadable.
         */
        public static final String PREF_USER_ID = "userId";
        public static final String PREF_BIRTH_DATE = "birthdate";
        public static final String PREF_FIRST_NAME = "first_name";
        public static final String PREF_LAST_NAME = "last_name";
        public static final String PREF_USER_NAME = "userName";
        public static final String PREF_MSISDN = "msisdn";
        public static final String PREF_CODE = "lock_code";
        public static final String PREF_TOKEN = "token";
        public static final String PREF_PATTERN = "pref_pattern";
        public static final String PREF_SS = "pref_ss";
        public static final String PREF_TIMER = "timer_pref";
        public static final String PREF_DEFAULT_LOCK = "default_lock_pref";
        /**
         * Not the same as Preferences.PREF_PUSH_TOKEN, which is "pref_push_token", so callers must
         * name the nested class to pick the right one.
         */
        public static final String PREF_PUSH_TOKEN = "push_token_pref";
        public static final String PREF_CACHE_MSISDN = "pref_msisdn_cache";
        public static final String PREF_DEFAULT_MATRIX_SETTINGS = "pref_matrix_settings";
        public static final String PREF_CONTACT = "pref_contact";
        public static final String PREF_FINGER_PRINT = "finger_print_pref";
        public static final String PREF_GENDER = "gender";
        public static final String PREF_LAST_TIME = "pref_last_time";
        public static final String PREF_TIMER_SCREEN_SAVE = "timer_pref_screen_saver";
        public static final String PREF_AUTO_REVOKE_TIMER = "delete_pref";
        public static final String PREF_PROFILE_URL = "profile_url";
    }

    public static class Preferences {
        public static final String PREF_USER = "pref_user_info";
        public static final String PREF_PUSH_TOKEN = "pref_push_token";

    }
}
