/*
 * Static holder for the signed-in user's profile strings, privacy flag and registration flag.
 * Strings stay null and booleans false until something assigns them.
 */
package com.galveto.inviand.utility;

public class UserAccount {

    public static String USER_FIRST_NAME ;
    public static String USER_USER_NAME ;
    public static String USER_ID ;
    public static String USER_TOKEN ;
    public static String USER_MSISND ;
    public static String USER_BIRTH_DATE ;
    public static String USER_IMAGE_URL ;
    public static String USER_GENDER ;
    public static String USER_LAST_NAME ;
    public static boolean USER_PRIVACY ;
    public static boolean IS_REGISTERED ;

}
