/*
 * Covers choosing a lock from settings: a four-digit passcode, a pattern and fingerprint, with
 * codes and patterns entered twice to confirm. Saved choices are read back through CacheUtility,
 * and the check marks on the lock chooser show which type is active. Patterns are fed to
 * patternView as touch points, and the fingerprint states hardware, enrolled and touch are set
 * through phone.finger. Other tests check that a mismatch saves nothing, that fingerprint needs
 * hardware, an enrolled finger and an SDK above LOLLIPOP_MR1, and that an edit after a confirmed
 * code leaves the saved code alone.
 */
package com.galveto.key.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.CacheUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockSetupTest {

    @Rule
    public Backend backend = new Backend();

    /** Cells 1-4-7-8-9 (an L) of the 280dp pattern view, the last point held as a finger lifts. */
    static final float[][] PATTERN_L = {{93, 93}, {93, 280}, {93, 467}, {280, 467}, {467, 467}, {467, 467}};
    static final float[][] PATTERN_TOP = {{93, 93}, {280, 93}, {467, 93}, {467, 93}};

    @Test
    public void codePatternAndFingerprintAreChosenFromSettings() throws Exception {
        Phone phone = new Phone().signUp("2015550123", "Alice Smith").swipe("viewpager", 2);
        phone.tap("txtLockOption").tap("linearCode");
        // The code is typed twice with a pause between, and the second entry confirms the first.
        phone.type("edtPassWord", "1234").waitMs(400).type("edtPassWord", "1234").waitMs(400);
        assertEquals(LockChooseActivity.class, phone.current().getClass());
        assertEquals(View.VISIBLE, phone.find("imgCheckCode").getVisibility());
        assertEquals("1234", CacheUtility.getLockCode(phone.app));

        // A confirmed pattern moves the check mark from code to pattern, so only the active type
        // is marked.
        phone.tap("linearPattern").drag("patternView", PATTERN_L).waitMs(400).drag("patternView", PATTERN_L);
        assertEquals(View.VISIBLE, phone.find("imgCheckPattern").getVisibility());
        assertEquals(View.INVISIBLE, phone.find("imgCheckCode").getVisibility());

        // Fingerprint is offered once a finger is enrolled, and turning its switch on and going
        // back marks it as the default lock.
        phone.back().finger("enrolled").tap("txtLockOption").tap("linearFingerPrint").tap("swichFingerPrint").back();
        assertEquals(View.VISIBLE, phone.find("imgCheckFinger").getVisibility());
        assertEquals("fingerPrint", CacheUtility.getDefaultLockType(phone.app));
    }

    @Test
    public void aMismatchRestartsTheEntryAndSavesNothing() throws Exception {
        Phone phone = new Phone().quiet().openActivity(LockCodeActivity.class.getName());
        // The second entry 1235 differs from 1234, so the header reports the mismatch and entry
        // starts over.
        phone.type("edtPassWord", "1234").waitMs(400).type("edtPassWord", "1235");
        assertEquals("Passcodes do not match", phone.text("txtHeader"));
        // After the pause both entries are 1235, so 1235 is saved.
        phone.waitMs(700).type("edtPassWord", "1235").waitMs(400).type("edtPassWord", "1235").waitMs(400);
        assertEquals("1235", CacheUtility.getLockCode(phone.app));

        phone.openActivity(LockPatternActivity.class.getName());
        // PATTERN_TOP does not match PATTERN_L, so the view is disabled, txtBottom appears and no
        // pattern is saved until txtBottom is tapped.
        phone.drag("patternView", PATTERN_L).waitMs(400).drag("patternView", PATTERN_TOP);
        assertEquals(View.VISIBLE, phone.find("txtBottom").getVisibility());
        assertFalse(phone.find("patternView").isEnabled());
        assertEquals("", CacheUtility.getLockPattern(phone.app));
        phone.tap("txtBottom").drag("patternView", PATTERN_TOP).waitMs(400).drag("patternView", PATTERN_TOP);
        assertEquals("1-2-3", CacheUtility.getLockPattern(phone.app));
        assertEquals("pattern", CacheUtility.getDefaultLockType(phone.app));
    }

    @Test
    public void fingerprintNeedsHardwareAndAnEnrolledFinger() throws Exception {
        Phone phone = new Phone().quiet().openActivity(LockChooseActivity.class.getName());
        phone.tap("linearFingerPrint");
        assertEquals(LockChooseActivity.class, phone.current().getClass());
        assertEquals("Fingerprint is not available on this device", ShadowToast.getTextOfLatestToast());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is lowered for one launch and restored right after to
        // keep later steps on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        phone.openActivity(LockFingerPrintActivity.class.getName());
        assertEquals(LockChooseActivity.class, phone.current().getClass());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);

        phone.finger("hardware").openActivity(LockFingerPrintActivity.class.getName());
        // With hardware but no enrolled finger, the switch is hidden.
        assertEquals(View.GONE, phone.find("swichFingerPrint").getVisibility());

        // With an enrolled finger, a touch turns fingerprint on and makes it the default lock.
        phone.finger("enrolled").openActivity(LockFingerPrintActivity.class.getName()).finger("touch");
        assertTrue(CacheUtility.getFingerPrint(phone.app));
        assertEquals("fingerPrint", CacheUtility.getDefaultLockType(phone.app));
    }

    @Test
    public void anEditInThePauseAfterTheMatchDoesNotChangeTheSavedCode() throws Exception {
        Phone phone = new Phone().quiet().openActivity(LockCodeActivity.class.getName());
        phone.type("edtPassWord", "1234").waitMs(400).type("edtPassWord", "1234");
        // The user's backspace edits the field's own text.
        ((EditText) phone.find("edtPassWord")).getText().delete(3, 4);
        phone.waitMs(400);
        // The saved code must stay the matched 1234.
        assertEquals("1234", CacheUtility.getLockCode(phone.app));
    }
}
