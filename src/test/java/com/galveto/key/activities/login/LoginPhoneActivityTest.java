/*
 * Tests the phone-number entry screen: the country list, how picking a country sets the code and
 * formats the number, and what a send-code tap does with valid, short and foreign numbers. The
 * country list is downloaded and cached by CountryDB, and a later start with the server stopped
 * still offers a list. The device locale chooses the first selected country. Other checks cover
 * the number cached for verification, the code the backend records for it and that no cursor is
 * left unclosed.
 */
package com.galveto.key.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.galveto.backend.BackendServer;
import com.galveto.inviand.database.CountryDB;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.CacheUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void countriesAreDownloadedOnceAndPickingOneChangesCodeAndFormat() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500);
        assertTrue(CountryDB.getInstance(phone.app).isCached());
        assertEquals("United States", ((Spinner) phone.find("spnCountry")).getSelectedItem());
        assertEquals("+1", phone.text("txtCountryCode"));

        // Picking Germany changes the prefix to +49 and groups the typed local number as 030
        // 12345678.
        phone.select("spnCountry", "Germany").type("edtPhoneNumber", "03012345678");
        assertEquals("+49", phone.text("txtCountryCode"));
        assertEquals("030 12345678", phone.text("edtPhoneNumber"));

        // With the server stopped, the new start must still offer 12 countries with +1 selected.
        BackendServer.stop();
        phone = new Phone().quiet().start().waitMs(2500);
        assertEquals(12, ((Spinner) phone.find("spnCountry")).getCount());
        assertEquals("+1", phone.text("txtCountryCode"));
    }

    @Test
    public void aValidNumberIsRegisteredAndOpensVerificationWithTheCountry() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500);
        phone.select("spnCountry", "United Kingdom").type("edtPhoneNumber", "02079460018").tap("btnSendCode").waitMs(1000);
        assertEquals(LoginVerificationActivity.class, phone.current().getClass());
        // For this pick the countryCode extra is expected to be the string 3.
        assertEquals("3", phone.current().getIntent().getStringExtra("countryCode"));
        // The leading 0 of the local number is dropped, so 02079460018 becomes +44 followed by
        // 2079460018.
        assertEquals("+442079460018", CacheUtility.getCacheMsisdn(phone.app));
        assertNotNull(BackendServer.codeSentTo("+442079460018"));
    }

    @Test
    public void shortOrUnusableNumbersAreRejected() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500);
        // Each number must add exactly one toast, so an earlier toast cannot make the check pass.
        for (String number : new String[]{"202", "2025"}) {
            int toasts = ShadowToast.shownToastCount();
            phone.type("edtPhoneNumber", number).tap("btnSendCode");
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
            phone.waitMs(1000);
        }
        assertEquals(LoginPhoneActivity.class, phone.current().getClass());
    }

    @Test
    public void theCountryLookupsUpToVerificationLeaveNoCursorOpen() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500);
        phone.select("spnCountry", "Germany").type("edtPhoneNumber", "03012345678").tap("btnSendCode").waitMs(1000);
        assertEquals(LoginVerificationActivity.class, phone.current().getClass());
        // ShadowCloseGuard records resources that were never closed, and none of them may mention
        // a cursor.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count());
    }

    @Test
    public void aDeviceCountryMissingFromTheListStartsOnTheFirstCountry() throws Exception {
        Locale locale = Locale.getDefault();
        // The test expects Canada to be missing from the list, so the first country, with code
        // +90, is selected.
        Locale.setDefault(Locale.CANADA);
        try {
            Phone phone = new Phone().quiet().restart().waitMs(2500);
            assertEquals(LoginPhoneActivity.class, phone.current().getClass());
            assertEquals("+90", phone.text("txtCountryCode"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aNumberTypedWithAnotherCountrysCodeKeepsIt() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500);
        // A number that starts with + keeps its own country code instead of taking the selected
        // +1.
        phone.type("edtPhoneNumber", "+442079460018").tap("btnSendCode").waitMs(1000);
        assertEquals("+442079460018", CacheUtility.getCacheMsisdn(phone.app));
    }
}
