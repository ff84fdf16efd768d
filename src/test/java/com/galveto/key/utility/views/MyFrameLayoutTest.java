/*
 * Checks the lock overlay over an activity, driving the app through Phone against the Backend rule
 * and judging it locked by whether blurView is visible. The first test sets a four-digit code and
 * locks the main screen. It then checks that a wrong code is cleared without unlocking, that the
 * lock holds after going back and starting again, and that the right code unlocks it and clears
 * the cached blur flag. The second test stores a pattern and then fingerprint as the lock type,
 * and checks that each one unlocks the overlay on MatrixActivity, after which no current activity
 * is reported.
 */
package com.galveto.key.utility.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galveto.key.activities.MainActivity;
import com.galveto.key.activities.MatrixActivity;
import com.galveto.key.activities.settings.LockChooseActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.CacheUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFrameLayoutTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Any visibility other than VISIBLE, whether GONE or INVISIBLE, counts as unlocked.
     */
    private static boolean locked(Phone phone) {
        return phone.find("blurView").getVisibility() == View.VISIBLE;
    }

    @Test
    public void theLockButtonLocksTheMainScreenUntilTheCodeIsEntered() throws Exception {
        Phone phone = new Phone().signUp("2015550123", "Alice Smith");
        phone.tap("imgMainLock");
        assertEquals(LockChooseActivity.class, phone.current().getClass());
        // The same code is typed twice, with a 400 ms pause after each entry, and back then leaves
        // the chooser.
        phone.tap("linearCode").type("edtPassWord", "1234").waitMs(400).type("edtPassWord", "1234").waitMs(400).back();

        phone.tap("imgMainLock").tap("imgFrameLock");
        assertTrue(locked(phone));
        phone.type("edtPassWord", "9999").waitMs(400);
        assertEquals("", phone.text("edtPassWord"));
        assertTrue(locked(phone));

        phone.back().start().waitMs(1500);
        assertEquals(MainActivity.class, phone.current().getClass());
        assertTrue(locked(phone));
        phone.tap("imgFrameLock").type("edtPassWord", "1234");
        assertFalse(locked(phone));
        assertFalse(CacheUtility.blured(phone.app));
    }

    @Test
    public void patternAndFingerprintUnlockTheScreenSaver() throws Exception {
        Phone phone = new Phone().quiet();
        CacheUtility.setLockPattern(phone.app, "1-2-3");
        CacheUtility.setDefaultLockType(phone.app, AppParameters.LockType.pattern);
        phone.openActivity(MatrixActivity.class.getName()).tap("imgFrameLock");
        // The first drag is a failed attempt: patternView is disabled straight after it and is
        // enabled again within 400 ms, while the second drag unlocks.
        phone.drag("patternView", new float[][]{{87, 87}, {87, 260}, {87, 260}});
        assertFalse(phone.find("patternView").isEnabled());
        phone.waitMs(400);
        assertTrue(phone.find("patternView").isEnabled());
        phone.drag("patternView", new float[][]{{87, 87}, {260, 87}, {433, 87}, {433, 87}});
        assertNull(phone.current());

        CacheUtility.setDefaultLockType(phone.app, AppParameters.LockType.fingerPrint);
        phone.finger("enrolled").openActivity(MatrixActivity.class.getName()).tap("imgFrameLock").finger("wrong");
        assertEquals(MatrixActivity.class, phone.current().getClass());
        phone.finger("touch");
        assertNull(phone.current());
    }
}
