package com.galveto.key.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;

import com.galveto.inviand.callback.CallBack;
import com.galveto.inviand.utility.AppControl;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtility {

    /**
     * Reads the device's contacts through the active activity into AppParameters.sContactJsonArray
     * (one {"msisdn", "name"} object per number) and AppControl.sMapContact (msisdn to name), then
     * runs callBack, if any. Numbers are put in E164 form with the device's country as the default
     * region, so they match the users' msisdns. Without the contacts permission nothing is read.
     */
    public static void GetContacts(CallBack callBack) {
        Context context = AppControl.ActiveActivity.getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Map<String, String> mapContact = new HashMap<>();
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    if (number != null) {
                        mapContact.put(toMsisdn(number), name != null ? name : "");
                    }
                }
                cursor.close();
            }
            JSONArray array = new JSONArray();
            try {
                for (Map.Entry<String, String> entry : mapContact.entrySet()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msisdn", entry.getKey());
                    jsonObject.put("name", entry.getValue());
                    array.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppControl.sMapContact = mapContact;
            AppParameters.sContactJsonArray = array;
        }
        if (callBack != null)
            callBack.Invoke();
    }

    private static String toMsisdn(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneUtil.format(phoneUtil.parse(number, AppParameters.sCountry), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return number.replaceAll("[^+0-9]", "");
        }
    }

    /**
     * Time of a message date given in seconds since the epoch: "HH:mm" for today, otherwise
     * "dd.MM.yyyy HH:mm".
     */
    public static String getDate(long time) {
        Date date = new Date(time * 1000);
        if (DateUtils.isToday(date.getTime()))
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * "HH:mm" of a message date given in seconds since the epoch.
     */
    public static String getMyDate(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time * 1000));
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Writes the bitmap as PNG to filePath, creating its folders. A null bitmap writes nothing.
     */
    public static void saveBitmapToLocation(Bitmap bitmap, int quality, String filePath) {
        if (bitmap == null)
            return;
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * File path of a picked uri: a file uri gives its path, a content uri the media store's data
     * column; null when neither is known.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
