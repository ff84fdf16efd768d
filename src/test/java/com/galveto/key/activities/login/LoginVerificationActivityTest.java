/*
 * Walks phone verification for one number through a second send after going back, a wrong code,
 * the resend countdown and the right code. The code is read from BackendServer.codeSentTo, so the
 * wrong code can be chosen to differ from it. The main looper's clock is advanced to run the
 * countdown.
 */
package com.galveto.key.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galveto.backend.BackendServer;
import com.galveto.key.activities.ProfileCompleteActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.CacheUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginVerificationActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static final String MSISDN = "+12025550143";

    @Test
    public void wrongCodeIsRejectedResendWaitsForTheCountdownAndTheRightCodeOpensTheProfile() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500);
        phone.type("edtPhoneNumber", "2025550143").tap("btnSendCode").waitMs(1000);
        // Going back from verification must return to phone entry so the number can be sent again.
        phone.back();
        assertEquals(LoginPhoneActivity.class, phone.current().getClass());

        phone.type("edtPhoneNumber", "2025550143").tap("btnSendCode").waitMs(1000);
        assertEquals(LoginVerificationActivity.class, phone.current().getClass());
        assertEquals("United States", phone.text("txtCountry"));
        assertEquals(MSISDN, phone.text("txtPhoneNumber"));

        String code = BackendServer.codeSentTo(MSISDN);
        // 1111 is typed only when the real code is 0000, so the typed code always differs from the
        // real one.
        phone.type("edtPassWord", code.equals("0000") ? "1111" : "0000").waitMs(1000);
        assertEquals(View.VISIBLE, phone.find("txtError").getVisibility());
        // A wrong code shows the error and empties the field.
        assertEquals("", phone.text("edtPassWord"));

        // After 170 seconds a resend tap must leave the backend's code unchanged, and 10 more
        // seconds end the countdown and show Resend code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        phone.tap("txtTimer").waitMs(500);
        assertEquals(code, BackendServer.codeSentTo(MSISDN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Resend code", phone.text("txtTimer"));
        phone.tap("txtTimer").waitMs(1000);
        // A resend restarts the countdown, shown as minutes and seconds beginning with 02 or 03.
        assertTrue(phone.text("txtTimer").matches("0[23]:\\d\\d"));

        // The code is read again because the resend may have issued a new one.
        phone.type("edtPassWord", BackendServer.codeSentTo(MSISDN)).waitMs(1500);
        assertEquals(ProfileCompleteActivity.class, phone.current().getClass());
        assertNotEquals("", CacheUtility.getToken(phone.app));
    }
}
