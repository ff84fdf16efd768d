package com.galveto.key.activities.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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

    private static String shown(Phone phone) {
        return ((TextView) phone.find("text1")).getText().toString();
    }

    @Test
    public void eachTimerIsSwitchedOnAndPickedFromSettings() throws Exception {
        Phone phone = new Phone().quiet().start().signUp("2015550123");
        LockSetupTest.openSettingsTab(phone);
        phone.tap("txtMatrix").tap("swichTime").tap("button2");
        assertEquals("15 seconds", shown(phone));
        assertEquals(3, CacheUtility.getTimerToScreenSaver(phone.app));
        phone.back().tap("txtAutoLock").tap("swichTime").tap("button1");
        assertEquals("5 seconds", shown(phone));
        assertEquals(1, CacheUtility.getTimerToLock(phone.app));
        phone.back().tap("txtAutoRevoke").tap("swichTime").tap("button2").tap("button2");
        assertEquals("60 minutes", shown(phone));
        assertEquals(4, CacheUtility.getAutoRevokeTimer(phone.app));
    }

    @Test
    public void switchedOffIs23AndPickingThenSavesNothing() throws Exception {
        Phone phone = new Phone().quiet().openActivity(AutoLockSystemActivity.class.getName());
        assertEquals(View.INVISIBLE, phone.find("number_picker").getVisibility());
        phone.tap("swichTime").tap("button2").tap("swichTime").tap("button2");
        assertEquals(23, CacheUtility.getTimerToLock(phone.app));
        phone.back().openActivity(AutoLockSystemActivity.class.getName()).tap("swichTime");
        assertEquals("10 seconds", shown(phone));
        assertEquals(2, CacheUtility.getTimerToLock(phone.app));
    }
}
