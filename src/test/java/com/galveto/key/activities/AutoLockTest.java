/*
 * Tests the idle lock and the screen saver configured through CacheUtility. phoneWithLock stores
 * the code and timers before any screen starts. Each test then waits, and checks the blur flag,
 * which screen is in front, and that typing the code on the lock frame returns to the app.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.AppParameters;
import com.galveto.key.utility.CacheUtility;
import com.galveto.key.utility.views.MyFrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {

    @Rule
    public Backend backend = new Backend();

    /** Saves the lock settings as the settings screens do: code 1234, auto lock 5 s, screen saver 10 s or off. */
    static Phone phoneWithLock(int screenSaver) throws Exception {
        Phone phone = new Phone().quiet();
        CacheUtility.setLockCode(phone.app, "1234");
        CacheUtility.setDefaultLockType(phone.app, AppParameters.LockType.code);
        // These are option values, not seconds: per the timings below, 1 gives the 5 s lock and 2
        // the 10 s screen saver, while the tests pass 23 for off.
        CacheUtility.setTimerToLock(phone.app, 1);
        CacheUtility.setTimerToScreenSaver(phone.app, screenSaver);
        return phone;
    }

    @Test
    public void theMainScreenLocksWhenIdleAndTheScreenSaverUnlocksIt() throws Exception {
        Phone phone = phoneWithLock(2).signUp("2015550123", "Alice Smith");
        assertFalse(CacheUtility.blured(phone.app));
        // Just past the 5 s lock timer, so the screen is now blurred.
        phone.waitMs(5200);
        assertTrue(CacheUtility.blured(phone.app));
        // Another 10.2 s passes the 10 s screen saver timer, which brings MatrixActivity to the
        // front.
        phone.waitMs(10200);
        assertEquals(MatrixActivity.class, phone.current().getClass());
        phone.tap("imgFrameLock").type("edtPassWord", "1234");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertFalse(CacheUtility.blured(phone.app));
    }

    @Test
    public void aChatLocksWhenIdleButNotWhileADraftIsTyped() throws Exception {
        Phone phone = phoneWithLock(23).aliceChatsWith(new Peer("+12015550124"));
        assertEquals(ChatActivity.class, phone.current().getClass());
        // A non-empty draft keeps the chat from locking past the 5 s timer; once the field is
        // cleared, the lock comes.
        phone.type("edtMessage", "a draft").waitMs(5500);
        assertFalse(CacheUtility.blured(phone.app));
        phone.type("edtMessage", "").waitMs(5500);
        assertTrue(CacheUtility.blured(phone.app));
        assertEquals(ChatActivity.class, phone.current().getClass());
    }

    @Test
    public void aChatLockedWhenTheUserLeavesIsUnlockedWithOneCodeOnReturn() throws Exception {
        Phone phone = phoneWithLock(23).aliceChatsWith(new Peer("+12015550124"));
        // Locks the chat, then leaves for HelpActivity and comes back. After one unlock, no
        // MyFrameLayout overlay may remain in the main container, so no second lock frame was
        // stacked.
        phone.waitMs(5500).openActivity(HelpActivity.class.getName()).back();
        phone.tap("imgFrameLock").type("edtPassWord", "1234");
        ViewGroup main = (ViewGroup) phone.find("main");
        for (int i = 0; i < main.getChildCount(); i++) assertFalse(main.getChildAt(i) instanceof MyFrameLayout);
    }

    @Test
    public void aChatClosedWhileLockedStartsNoScreenSaverOfItsOwn() throws Exception {
        Phone phone = phoneWithLock(2).aliceChatsWith(new Peer("+12015550124"));
        // Leaving the locked chat and waiting past the screen saver timer must still end on
        // MainActivity after a single code entry.
        phone.waitMs(5500).back().waitMs(10500);
        phone.tap("imgFrameLock").type("edtPassWord", "1234");
        assertEquals(MainActivity.class, phone.current().getClass());
    }
}
