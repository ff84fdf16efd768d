/*
 * Settings tests for the three timer screens: each is reached from the settings tab or opened
 * directly, switched on with swichTime, stepped with button1 and button2, and checked both on
 * screen (text1) and in the value CacheUtility stored.
 */
package com.galveto.key.activities.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.CacheUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingsTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void eachTimerIsSwitchedOnAndPickedFromSettings() throws Exception {
        // Page 2 of the pager is the settings tab, where txtMatrix, txtAutoLock and txtAutoRevoke
        // open the timer screens.
        Phone phone = new Phone().signUp("2015550123", "Alice Smith").swipe("viewpager", 2);
        phone.tap("txtMatrix").tap("swichTime").tap("button2");
        assertEquals("15 seconds", phone.text("text1"));
        assertEquals(3, CacheUtility.getTimerToScreenSaver(phone.app));
        // Switching on gives 10 seconds, stored as 2 (as the next test shows), so button1 steps
        // down to 5 seconds, stored as 1.
        phone.back().tap("txtAutoLock").tap("swichTime").tap("button1");
        assertEquals("5 seconds", phone.text("text1"));
        assertEquals(1, CacheUtility.getTimerToLock(phone.app));
        // From that same start of 2, two button2 steps reach 4, shown as 60 minutes.
        phone.back().tap("txtAutoRevoke").tap("swichTime").tap("button2").tap("button2");
        assertEquals("60 minutes", phone.text("text1"));
        assertEquals(4, CacheUtility.getAutoRevokeTimer(phone.app));
    }

    @Test
    public void switchedOffIs23AndPickingThenSavesNothing() throws Exception {
        Phone phone = new Phone().quiet().openActivity(AutoLockSystemActivity.class.getName());
        assertEquals(View.INVISIBLE, phone.find("number_picker").getVisibility());
        // On, one step, off, then a step while off: that last pick must not be saved, so 23 stays.
        phone.tap("swichTime").tap("button2").tap("swichTime").tap("button2");
        assertEquals(23, CacheUtility.getTimerToLock(phone.app));
        // Reopening reads the stored 23 as switched off; switching on again shows 10 seconds and
        // saves 2.
        phone.back().openActivity(AutoLockSystemActivity.class.getName()).tap("swichTime");
        assertEquals("10 seconds", phone.text("text1"));
        assertEquals(2, CacheUtility.getTimerToLock(phone.app));
    }
}
