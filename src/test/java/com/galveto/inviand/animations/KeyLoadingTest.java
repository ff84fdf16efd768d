/*
 * Robolectric test that takes the KeyLoading screen through a full pause, stop, restart, start and
 * resume cycle. It then checks that the drawable mask of its MaskableFrameLayout is animating
 * again.
 */
package com.galveto.inviand.animations;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;

import com.galveto.inviand.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeyLoadingTest {

    @Test
    public void theMaskTurnsAgainWhenTheUserComesBackToTheScreen() {
        ActivityController<KeyLoading> screen = Robolectric.buildActivity(KeyLoading.class).setup();
        // These lifecycle calls must follow this order, and the check runs only after resume.
        screen.pause().stop().restart().start().resume();
        MaskableFrameLayout frame = screen.get().findViewById(R.id.frm_mask_animated);
        assertTrue(((AnimationDrawable) frame.getDrawableMask()).isRunning());
    }
}
