/*
 * Edits the signed-up user's own profile, reached from the settings tab, and checks when changes
 * are saved. Leaving with back posts a new name and gallery photo to the server, and both show
 * again when the screen is reopened. Tapping the background saves in place, but an empty name only
 * turns the hint red and keeps the old name.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.R;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Phone profile() throws Exception {
        // Opens the profile screen of a freshly signed-up user from the third page of the main
        // pager.
        return new Phone().signUp("2025550123", "Ana Maria Lopez").swipe("viewpager", 2).tap("txtProfile").waitMs(1000);
    }

    @Test
    public void newNameAndPhotoArePostedWhenLeavingAndShownAgain() throws Exception {
        Phone phone = profile();
        phone.tap("imgProfile").tap("btnOpenGallery").tap("button1").waitMs(1000);
        phone.type("edtName", "Ana Maria Garcia").back().waitMs(2000);
        assertEquals(MainActivity.class, phone.current().getClass());

        JsonElement image = phone.server("/settings/profile").get("profile_image");
        // Only the kind of the profile_image value is checked, not its content.
        assertTrue(image.isJsonPrimitive());
        phone.tap("txtProfile").waitMs(1000);
        assertEquals("Ana Maria Garcia", phone.text("edtName"));
        assertTrue(((RadioButton) phone.find("famale")).isChecked());
    }

    @Test
    public void emptyNameIsFlaggedAndTheBackgroundSavesWithoutLeaving() throws Exception {
        Phone phone = profile();
        phone.type("edtName", "").tap("imgRoot").waitMs(1000);
        EditText edtName = (EditText) phone.find("edtName");
        // The red hint marks the empty name, and UserAccount still holds the sign-up name, so
        // nothing was saved.
        assertEquals(ContextCompat.getColor(phone.app, R.color.red), edtName.getCurrentHintTextColor());
        assertEquals("Ana Maria Lopez", UserAccount.USER_USER_NAME);

        phone.type("edtName", "Bea Cruz").tap("imgRoot").waitMs(1500);
        // A non-empty name is saved from the background tap while the profile screen stays open.
        assertEquals(MyProfileActivity.class, phone.current().getClass());
        assertEquals("Bea Cruz", UserAccount.USER_USER_NAME);
        assertEquals("2", UserAccount.USER_GENDER);
    }
}
