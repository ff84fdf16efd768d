package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;

import com.galveto.key.activities.login.LoginPhoneActivity;
import com.galveto.key.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartGoesThroughSplashToPhoneEntry() throws Exception {
        Phone phone = new Phone().quiet().start();
        assertEquals(SplashActivity.class, phone.current().getClass());
        phone.waitMs(2000);
        assertEquals(LoginPhoneActivity.class, phone.current().getClass());
    }
}
