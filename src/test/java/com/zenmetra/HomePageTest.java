/*
 * Checks that each HomePage control starts its screen, and that the clap button starts and then
 * stops FlashLightService while relabelling itself.
 */
package com.zenmetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void eachControlStartsItsPart() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // controls and screens are parallel arrays whose index pairs a button with the activity it
        // must open, so both must keep the same order.
        int[] controls = {R.id.flashlight, R.id.screen_light, R.id.call_alerts, R.id.sms_alerts, R.id.rate};
        Class<?>[] screens = {SurfaceActivity.class, ScreenLight.class, FlashAlertsCall.class, FlashAlertsSMS.class, RateMe.class};
        for (int i = 0; i < controls.length; i++) {
            home.findViewById(controls[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start only.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        home.findViewById(R.id.clap).performClick();
        assertEquals(FlashLightService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(home.getString(R.string.clap_on), home.clapButton.getText().toString());
        // The second click also sets the static clapOn back to false.
        home.findViewById(R.id.clap).performClick();
        assertEquals(FlashLightService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(home.getString(R.string.clap_off), home.clapButton.getText().toString());
    }
}
