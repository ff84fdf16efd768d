/*
 * Checks that after the backend is stopped and started again under a signed-up user, swiping the
 * viewpager and toggling swPrivacy returns the app to LoginPhoneActivity with an empty cached
 * token and no user id kept.
 */
package com.galveto.key.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galveto.backend.BackendServer;
import com.galveto.key.activities.login.LoginPhoneActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyApplicationTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void anExpiredSessionClearsTheUserAndStartsTheAppAgain() throws Exception {
        Phone phone = new Phone().signUp("2025550123", "Ana Maria Lopez");
        // The key.backend property is split on colons, and parts 1 and 2 are parsed as the REST
        // and chat socket ports passed back to start, so the restart reuses the same ports; part 0
        // is not used.
        String[] ports = System.getProperty("key.backend").split(":");
        BackendServer.stop();
        BackendServer.start(Integer.parseInt(ports[1]), Integer.parseInt(ports[2]));

        phone.swipe("viewpager", 2).tap("swPrivacy").waitMs(5000);
        assertEquals(LoginPhoneActivity.class, phone.current().getClass());
        assertEquals("", CacheUtility.getToken(phone.app));
        assertFalse(CacheUtility.hasUserId(phone.app));
    }
}
