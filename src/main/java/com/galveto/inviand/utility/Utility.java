/*
 * Device and preference helpers. GetDeviceID and GetVersionId read the platform's Android ID and
 * the package's version code. The other methods persist the last TID, and clear stored local
 * message IDs, in two separate private SharedPreferences files.
 */
package com.galveto.inviand.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.galveto.inviand.socket.SocketKeys;

public class Utility {
    public static  String GetDeviceID(Context con) {
        return Settings.Secure.getString(con.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static  String GetVersionId(Context con)
    {
        try {
            PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            // The integer versionCode is returned as text, so version 12 gives "12".
            int versionNumber = pInfo.versionCode;

            return String.valueOf(versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package manager cannot find this app's own package, so "-1"
        // signals that the lookup failed.
        return "-1" ;
    }

    public static final String PREF_TID = "pref_tid";
    public static final String PREF_TID_KEY = "pref_tid_id";

    public static void setLastTID(Context con) {
        SharedPreferences sharedpreferences = con
                .getSharedPreferences(PREF_TID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Stores the current value of the static SocketKeys.TID, so it must be set before this
        // call.
        editor.putInt(PREF_TID_KEY, SocketKeys.TID);
        // commit() writes synchronously, so the value is on disk when this method returns.
        editor.commit();
    }

    public static Integer getLastTID(Context con) {
        SharedPreferences sharedpreferences = con
                .getSharedPreferences(PREF_TID, Context.MODE_PRIVATE);

        // Returns 0 when setLastTID has never run on this device.
        return sharedpreferences.getInt(PREF_TID_KEY, 0);
    }


    public static final String PREF_LOCAL_MESSAGE_ID = "pref_local_message_id";
    public static final String PREF_LOCAL_MESSAGE_ID_KEY = "pref_local_message_id_key";

    public static void clearLocalMessageId(Context con) {
        SharedPreferences sharedpreferences = con.getSharedPreferences(PREF_LOCAL_MESSAGE_ID, Context.MODE_PRIVATE);
        // clear() wipes every entry in this preferences file, not only PREF_LOCAL_MESSAGE_ID_KEY.
        sharedpreferences.edit().clear().commit();
    }

}
