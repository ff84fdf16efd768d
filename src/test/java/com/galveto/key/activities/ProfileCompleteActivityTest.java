/*
 * Covers the profile form shown after phone verification. Name, birth date, gender and an optional
 * gallery photo are checked, posted and cached before the main screen opens. The birthdate helper
 * gives the value the date dialog's confirm button is expected to produce. Other tests check that
 * missing fields are flagged in red without posting, and that a one-word name together with a
 * KeyModel row seeded before submitting leads back to phone entry with the token cleared. The last
 * test checks that the date is sent in Latin digits under an Arabic locale.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.galveto.inviand.realm.KeyModel;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.R;
import com.galveto.key.activities.login.LoginPhoneActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.CacheUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ProfileCompleteActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Returns today's month and day eighteen years back, as yyyy-MM-dd. For example, a run on a
     * day of year Y yields the same month and day in year Y-18, formatted in the default locale.
     */
    private String birthdate() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -18);
        return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
    }

    @Test
    public void aProfileWithAPickedPhotoIsPostedCachedAndOpensMain() throws Exception {
        Phone phone = new Phone().verify("2025550143");
        // A PNG is written into the public pictures folder so the gallery picker has an image to
        // offer.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "face.png"))) {
            // A fresh int array is all zeros, so every ARGB pixel of the 64 by 64 bitmap is fully
            // transparent.
            Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.type("edtName", "Ada Byron King").tap("txtDate").tap("button1").tap("male");
        phone.tap("linearAddPhoto").tap("btnOpenGallery").tap("text1").waitMs(1000);
        phone.tap("btnContiune").waitMs(3000);

        assertEquals(MainActivity.class, phone.current().getClass());
        String image = phone.server("/settings/profile").get("profile_image").getAsString();
        SharedPreferences prefs = phone.app.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
        // The cached profile_url must equal the image value the server now holds.
        assertEquals(image, prefs.getString("profile_url", ""));
        assertEquals(birthdate(), prefs.getString("birthdate", ""));
        assertEquals("Ada Byron King", prefs.getString("userName", ""));
        // Tapping male is expected to store the gender as the string 1.
        assertEquals("1", prefs.getString("gender", ""));
        assertNotNull(Realm.getDefaultInstance().where(KeyModel.class).findFirst().getKey2());
    }

    @Test
    public void missingNameDateOrGenderAreFlaggedAndNothingIsPosted() throws Exception {
        // A token with no user id makes the start go to this form rather than to phone entry.
        CacheUtility.setToken(RuntimeEnvironment.getApplication(), "token-before-profile");
        Phone phone = new Phone().quiet().start().waitMs(2000);
        assertEquals(ProfileCompleteActivity.class, phone.current().getClass());
        int red = ContextCompat.getColor(phone.app, R.color.red);

        // Submitting the empty form turns the name and date hints red.
        phone.tap("btnContiune");
        assertEquals(red, ((TextView) phone.find("edtName")).getCurrentHintTextColor());
        assertEquals(red, ((TextView) phone.find("txtDate")).getCurrentHintTextColor());

        // Name and date are filled but no gender is tapped, so submitting must still not save a
        // profile, and hasUserId staying false shows that.
        phone.type("edtName", "Ada Byron King").tap("txtDate").tap("button1").tap("btnContiune").waitMs(1500);
        assertEquals(ProfileCompleteActivity.class, phone.current().getClass());
        assertFalse(CacheUtility.hasUserId(phone.app));
    }

    @Test
    public void aOneWordNameIsTheLastNameAndACheckTextThatDoesNotDecryptStartsOver() throws Exception {
        Phone phone = new Phone().verify("2025550143");
        // A KeyModel row is stored before submitting. The test expects the check after posting to
        // fail because of it, sending the user back to phone entry with the token and user id
        // cleared.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            KeyModel stale = new KeyModel();
            stale.setKey1("0000000000000000");
            stale.setKey2("0000000000000000");
            realm.copyToRealm(stale);
        });
        phone.type("edtName", "Grace").tap("txtDate").tap("button1").tap("famale").tap("btnContiune").waitMs(3000);

        // A single word is stored as the last name, so the joined name is an empty first name, a
        // space and the word.
        assertEquals(" Grace", UserAccount.USER_USER_NAME);
        assertEquals(LoginPhoneActivity.class, phone.current().getClass());
        assertEquals("", CacheUtility.getToken(phone.app));
        assertFalse(CacheUtility.hasUserId(phone.app));
    }

    @Test
    public void theBirthDateIsSentInLatinDigitsUnderAnArabicLocale() throws Exception {
        Phone phone = new Phone().verify("2025550143");
        Locale locale = Locale.getDefault();
        // The locale is swapped before the restart so the form is built under Arabic, and finally
        // restores it even if an assertion fails.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            phone.restart().waitMs(2000).type("edtName", "Ada").tap("txtDate").tap("button1").tap("male").tap("btnContiune").waitMs(3000);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(MainActivity.class, phone.current().getClass());
        // birthdate() runs after the locale is restored, so it yields Latin digits to compare
        // against.
        assertEquals(birthdate(), phone.app.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE).getString("birthdate", ""));
    }
}
