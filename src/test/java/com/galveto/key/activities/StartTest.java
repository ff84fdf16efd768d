/*
 * Checks where a cold start lands for each combination of cached token and user id, and what
 * happens when the server is down. With neither cached, the start goes through the splash to phone
 * entry. A token alone leads to profile completion, a user id alone to phone entry, and both lead
 * straight to the main screen. The signed-in case also checks that startup rewrites SocketKeys.TID
 * and UserAccount.USER_PRIVACY.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.galveto.backend.BackendServer;
import com.galveto.inviand.socket.SocketKeys;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void firstStartGoesThroughSplashToPhoneEntry() throws Exception {
        Phone phone = new Phone().quiet().start();
        assertEquals(SplashActivity.class, phone.current().getClass());
        // The splash moves on by itself within the wait.
        phone.waitMs(2000);
        assertEquals(LoginPhoneActivity.class, phone.current().getClass());
    }

    @Test
    public void aSignedInUserStartsStraightIntoMainWithThePlatformInfoApplied() throws Exception {
        // This first phone signs up and so leaves a token and a user id cached for the second
        // start.
        new Phone().signUp("2025550143", "Ada Byron King");
        // Both values are set away from what startup writes, so the later assertions show they
        // were overwritten.
        SocketKeys.TID = 99;
        UserAccount.USER_PRIVACY = true;

        Phone phone = new Phone().quiet().start().waitMs(1000);
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals(0, SocketKeys.TID);
        assertFalse(UserAccount.USER_PRIVACY);
    }

    @Test
    public void aSignedInUserStillReachesMainWhenTheServerCannotBeReached() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the user id is stored before the start reads it.
        app.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
        CacheUtility.setToken(app, "token-of-user-1");
        BackendServer.stop();

        Phone phone = new Phone().quiet().start().waitMs(1000);
        // Without the server the start shows the no_internet toast and still opens the main
        // screen.
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, phone.current().getClass());
    }

    @Test
    public void aTokenWithoutUserIdGoesThroughSplashToProfileCompletion() throws Exception {
        CacheUtility.setToken(RuntimeEnvironment.getApplication(), "token-before-profile");
        Phone phone = new Phone().quiet().start();
        assertEquals(SplashActivity.class, phone.current().getClass());
        phone.waitMs(2000);
        assertEquals(ProfileCompleteActivity.class, phone.current().getClass());
    }

    @Test
    public void aUserIdWithoutATokenGoesThroughSplashToPhoneEntry() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_user_info", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
        Phone phone = new Phone().quiet().start().waitMs(2000);
        assertEquals(LoginPhoneActivity.class, phone.current().getClass());
    }
}
