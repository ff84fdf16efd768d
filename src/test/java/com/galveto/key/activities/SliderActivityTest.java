/*
 * Opens the onboarding slider after the splash and drags its pager twice to check the page texts
 * and the dot indicator. The dot helper reads the mipmap each dot's background was created from.
 */
package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galveto.key.R;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theThreePagesShowTheirTextsAndTheDotsFollowTheSwipes() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500).openActivity(SliderActivity.class.getName()).waitMs(500);
        // The four points move right to left at one height, so each drag is one leftward fling.
        float[][] swipe = {{650, 600}, {500, 600}, {300, 600}, {50, 600}};
        // Two drags from page 0 must end on page 2, the last of three.
        phone.drag("vpOneTime", swipe).waitMs(800).drag("vpOneTime", swipe).waitMs(800);

        ViewPager pager = (ViewPager) phone.find("vpOneTime");
        assertEquals(2, pager.getCurrentItem());
        List<String> texts = new ArrayList<>();
        // Child order need not match page order, so the titles of the pages the pager holds are
        // collected and then searched.
        for (int i = 0; i < pager.getChildCount(); i++)
            texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(texts.contains(phone.app.getString(R.string.slider1)));
        assertTrue(texts.contains(phone.app.getString(R.string.slider3)));
        ViewGroup dots = (ViewGroup) phone.find("linearDots");
        assertEquals(3, dots.getChildCount());
        // The first dot uses nokta_1, while the dot of the current page, index 2, uses nokta_2.
        assertEquals(R.mipmap.nokta_1, dot(dots.getChildAt(0)));
        assertEquals(R.mipmap.nokta_2, dot(dots.getChildAt(2)));
    }

    private int dot(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
