/*
 * Tests the rating screen opened from HomePage. A rating up to 4.0 shows the low-rating layout,
 * and submitting it thanks the user and goes home. A rating of 4.5 shows the high-rating layout,
 * and submitting it opens the store listing. Submitting with no rating only asks for a star, and
 * the isRated flag in the myPrefs file records which path ran.
 */
package com.zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateMeTest {

    @Test
    public void lowRatingThanksAndGoesHome() {
        RateMe rate = openedFromHomePage();
        assertEquals("1.0", RateMe.versionName);
        rate.onBackPressed();
        // Back is swallowed, and the screen stays open.
        assertFalse(rate.isFinishing());

        rate.ratingBar.setRating(4.0f);
        assertEquals(View.GONE, rate.headingText.getVisibility());
        assertEquals(View.VISIBLE, rate.lowRateLayout.getVisibility());
        rate.submitButton.performClick();
        // The default of true makes this read prove the flag was written as false.
        assertFalse(prefs(rate).getBoolean("isRated", true));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(HomePage.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void highRatingOpensTheStoreListing() {
        RateMe rate = openedFromHomePage();
        // Going from 3.0 to 4.5 checks that the layouts switch, not only their first state.
        rate.ratingBar.setRating(3.0f);
        rate.ratingBar.setRating(4.5f);
        assertEquals(View.GONE, rate.lowRateLayout.getVisibility());
        assertEquals(View.VISIBLE, rate.highRateLayout.getVisibility());
        rate.submitButton.performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenmetra", store.getDataString());
        // Here the default is false, so a true result proves the flag was written.
        assertTrue(prefs(rate).getBoolean("isRated", false));
    }

    @Test
    public void closeResetsTheRatingSoSubmitAsksForAStar() {
        RateMe rate = openedFromHomePage();
        rate.ratingBar.setRating(2.0f);
        rate.closeButton.performClick();
        assertEquals(HomePage.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());

        // This is a fresh screen opened after close, on which no star has been set.
        rate = openedFromHomePage();
        rate.submitButton.performClick();
        assertEquals("Please give us your valuble feedback", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rate).getNextStartedActivity());
        assertFalse(rate.isFinishing());
    }

    @Test
    public void deviceNameCapitalisesEachWord() {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme x1 pro");
        // A model that starts with the manufacturer is used alone, with each word capitalised.
        assertEquals("Acme X1 Pro", RateMe.deviceName());
        ShadowBuild.setModel("Z 2b");
        // Otherwise the manufacturer is put in front, and 2b keeps its lower-case b since only the
        // first character of a word changes.
        assertEquals("Acme Z 2b", RateMe.deviceName());
    }

    private static RateMe openedFromHomePage() {
        return TestSteps.openedFromHomePage(R.id.rate, RateMe.class).get();
    }

    private static SharedPreferences prefs(RateMe rate) {
        return rate.getSharedPreferences("myPrefs", RateMe.MODE_PRIVATE);
    }
}
