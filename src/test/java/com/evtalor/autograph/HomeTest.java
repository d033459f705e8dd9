/*
 * Checks the home screen under Robolectric: each test builds a fresh HomeActivity, clicks one
 * view, and reads the intent that click started from the activity's shadow. One test checks each
 * of the three choices in turn against the screen class it must launch. The other checks that the
 * rate-us icon starts a view intent for the store page.
 */
package com.evtalor.autograph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtalor.autograph.Customcamera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachChoiceStartsItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Draw signature", ((TextView) home.findViewById(R.id.tv_manualAutograph)).getText().toString());

        // The two arrays are paired by index, so choices[i] must launch screens[i]; a new choice
        // needs its class at the same position.
        int[] choices = {R.id.manualsignature, R.id.autoSignature, R.id.scansignature};
        Class<?>[] screens = {Autograph.class, AutoSignature.class, CameraActivity.class};
        for (int i = 0; i < choices.length; i++) {
            home.findViewById(choices[i]).performClick();
            // getNextStartedActivity hands back started intents one at a time, so each click's
            // intent is taken before the next click; a click that started nothing gives null and
            // the test stops on getComponent.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void rateUsOpensTheStorePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ivRateUs).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.evtalor.autograph", started.getData().toString());
    }
}
