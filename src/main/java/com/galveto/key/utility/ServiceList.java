/*
 * Holds the backend endpoint URLs as string constants. Each one appends a path to one shared base
 * address, so changing BASE_URL moves every endpoint at once.
 */
package com.galveto.key.utility;

public class ServiceList {
    private static final String BASE_URL = "https://www.app-backend.example/";
    public static final String M_USER_INFO =BASE_URL+"session/info";
    public static final String REGISTER = BASE_URL+"user/msisdn";
    public static final String REGISTER_VALIDATE = BASE_URL+"user/msisdn/validation";
    public static final String GET_INFO = BASE_URL+"settings/info";
    public static final String CONTACTS = BASE_URL+"contact";
    public static final String CONTACTS_ADD = BASE_URL+"contact/add";
    public static final String NICK_NAME = BASE_URL+"contact/nickname";
    /**
     * USER_INFO and SETTINGS_PROFILE concatenate to the same URL.
     */
    public static final String USER_INFO = BASE_URL+"settings/profile";
    public static final String MESSAGE = BASE_URL+"message/file";
    public static final String SETTINGS_PROFILE = BASE_URL+"settings/profile";
    public static final String USER_PLATFORM = BASE_URL+"user/platform";
    /**
     * Unlike the other paths, this one ends with a slash, so anything appended to it starts a new
     * path segment.
     */
    public static final String NOTIFICATION = BASE_URL+"users/notification/";
    public static final String MY_PRIVACY = BASE_URL+"settings/privacy";
    /**
     * The ':lang' segment is literal text in the constant; nothing in this class substitutes it.
     */
    public static final String PRIVACY = BASE_URL+"privacy/contract/:lang";
    public static final String COUNTRY = BASE_URL+"settings/countries";
    public static final String HELP = BASE_URL+"settings/help";
    public static final String BLOCK = BASE_URL+"settings/block";
    public static final String UNBLOCK = BASE_URL+"settings/unblock";


}
