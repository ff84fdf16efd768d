/*
 * Tests the privacy switch and the agreement panel on the settings tab. A switch change is sent to
 * the backend and kept in UserAccount.USER_PRIVACY; when the backend is unreachable, both the
 * switch and the flag return to their earlier value.
 */
package com.galveto.key.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.galveto.backend.BackendServer;
import com.galveto.inviand.utility.UserAccount;
import com.galveto.key.activities.MainActivity;
import com.galveto.key.activities.TermsActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void privacyIsSavedOnTheServerAndThePanelLeadsToTheAgreement() throws Exception {
        UserAccount.USER_PRIVACY = false; // as in a new process
        Phone phone = new Phone().signUp("2025550123", "Ana Maria Lopez").swipe("viewpager", 2);
        phone.tap("swPrivacy").waitMs(1500);
        // The backend's settings now hold privacy as 1, and the static flag is on.
        assertEquals(1, phone.server("/settings/info").get("privacy").getAsInt());
        assertTrue(UserAccount.USER_PRIVACY);

        // imgContract shows the panel; its agreement button opens the terms, and coming back
        // leaves the panel closed.
        phone.tap("imgContract");
        assertEquals(View.VISIBLE, phone.find("frameLayout").getVisibility());
        phone.tap("btnAgreement").waitMs(1000);
        assertEquals(TermsActivity.class, phone.current().getClass());
        phone.back();
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals(View.GONE, phone.find("frameLayout").getVisibility());
    }

    @Test
    public void privacySwitchGoesBackWhenTheServerCannotBeReached() throws Exception {
        Phone phone = new Phone().signUp("2025550123", "Ana Maria Lopez").swipe("viewpager", 2);
        // Whatever the state before the tap, it is what must come back.
        boolean before = UserAccount.USER_PRIVACY;
        // Stopping the backend makes the save fail.
        BackendServer.stop();
        phone.tap("swPrivacy").waitMs(1500);
        assertEquals(before, ((CompoundButton) phone.find("swPrivacy")).isChecked());
        assertEquals(before, UserAccount.USER_PRIVACY);
    }
}
