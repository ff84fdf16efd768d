/*
 * Drives the add-contact screen from a signed-up phone and checks where a new contact ends up.
 * Setup fills in the name, surname and number. With the switch named swich on, the contact is
 * written only to the device address book, with nothing in Realm or on the server. With it off,
 * the contact is posted to the server and stored in Realm as active, and the address book stays
 * empty.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.galveto.inviand.realm.ContactModel;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/** Alice adds Eve, a user who is not in her address book, from the contacts tab's add menu. */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Phone phone;

    @Before
    public void aliceFillsInANewContact() throws Exception {
        new Peer("+12025550105");
        phone = new Phone().signUp("2025550101", "Alice Smith");
        // The add screen is reached through the menu item with id action_settings, as the next
        // assertion confirms.
        phone.tap("action_settings");
        assertEquals(AddContactActivity.class, phone.current().getClass());
        phone.type("edtName", "Eve").type("edtSurName", "Adams").type("edtPhone", "+12025550105");
    }

    @Test
    public void withTheSwitchOnTheContactGoesToTheAddressBookAndTheScreenCloses() throws Exception {
        // The short wait lets the save finish and the screen close before the checks run.
        phone.tap("swich").tap("txtSave").waitMs(500);
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("[Eve Adams +12025550105]", addressBook());
        assertEquals(0, Realm.getDefaultInstance().where(ContactModel.class).findAll().size());
        assertEquals(0, phone.server("/contact").getAsJsonArray("contacts").size());
    }

    @Test
    public void withTheSwitchOffTheContactGoesToTheServerAndIsStoredActive() throws Exception {
        // This path includes a server round trip and Realm storage, hence the longer wait before
        // checking.
        phone.tap("txtSave").waitMs(1500);
        assertEquals(MainActivity.class, phone.current().getClass());
        ContactModel eve = Realm.getDefaultInstance().where(ContactModel.class).equalTo("msisdn", "+12025550105").findFirst();
        assertTrue(eve.isActive());
        assertEquals("Eve Adams", eve.getNickName());
        assertEquals(1, phone.server("/contact").getAsJsonArray("contacts").size());
        assertEquals("[]", addressBook());
    }

    private String addressBook() {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = phone.app.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
                new String[]{CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            while (cursor.moveToNext()) rows.append(rows.length() > 0 ? ", " : "").append(cursor.getString(0)).append(" ").append(cursor.getString(1));
        }
        return "[" + rows + "]";
    }

    @Test
    public void aPhotoRemovedBeforeSavingIsNotWrittenToTheAddressBook() throws Exception {
        // Adds a photo through the dialog's first button, taps the photo area again, then saves
        // with the switch on. The address book must get the contact but no photo data row.
        phone.tap("linearAddPhoto").tap("button1").waitMs(1500).tap("linearAddPhoto").tap("swich").tap("txtSave").waitMs(500);
        assertEquals("[Eve Adams +12025550105]", addressBook());
        try (Cursor photos = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.MIMETYPE + "=?", new String[]{CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null)) {
            assertEquals(0, photos.getCount());
        }
    }
}
