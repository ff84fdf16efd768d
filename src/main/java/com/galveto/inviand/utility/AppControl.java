/*
 * Holds process-wide static state that any class can read or replace: the main, active and startup
 * activities, a context, a key byte array, a contact map, some string settings and fixed version
 * numbers for the databases and Realm. None of it is synchronized or reset here, so its values
 * last as long as the process. backend() is the only method, and it rewrites server addresses from
 * a JVM system property.
 */
package com.galveto.inviand.utility;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppControl {

    public static Activity MainForm;
    public static Activity ActiveActivity;
    public static Context ActiveContext;
    public static Activity StartupForm;
    public static byte[] key;
    public static Map<String, String> sMapContact = new HashMap<>();

    public static String PushToken = "";
    public static String ApplicationServer = "";
    public static String CurrentLanguage = "";
    public static String VersionInfo = "1";

    public static final int DB_VERSION = 1;
    public static final int CONTACT_DB_VERSION = 1;
    public static final int COUNTRY_DB_VERSION = 1;
    public static final int SESSION_DB_VERSION = 1;

    public static final int REALM_VERSION = 1;

    /**
     * With -Dkey.backend=host:restPort:socketPort, a fixed backend URL goes to http://host:restPort
     * and a socket address "host:port" to host:socketPort; unset, the address stays as given.
     */
    public static String backend(String address) {
        String[] backendParts = System.getProperty("key.backend", "").split(":");
        // Any value that does not split into exactly three colon-separated parts leaves the
        // address untouched.
        if (backendParts.length != 3) return address;
        return address.contains("/") ? address.replaceFirst("^\\w+://[^/]+", "http://" + backendParts[0] + ":" + backendParts[1]) : backendParts[0] + ":" + backendParts[2];
    }

}
