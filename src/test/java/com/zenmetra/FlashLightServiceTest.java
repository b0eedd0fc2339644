/*
 * Robolectric tests for FlashLightService, with MicrophoneShadow in place of the device
 * microphone. Each soundThenWait sets the next peak and lets one 300 ms poll read it, after which
 * the test checks the torch state of the service's camera. The first test follows the service from
 * HomePage's clap button to its stop, covering the toast, wake lock and camera release, and the
 * second starts it with a busy microphone.
 */
package com.zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashLightServiceTest {

    @Test
    public void loudSoundsFlipTheTorchUntilHomePageStopsTheService() throws Exception {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.clap).performClick();
        // Builds the service from the very intent HomePage started, since Robolectric only records
        // startService without running the service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<FlashLightService> service =
                Robolectric.buildService(FlashLightService.class, started).create().startCommand(0, 1);
        assertEquals("Flash Light is ON", ShadowToast.getTextOfLatestToast());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // DeviceToastShadow gives the toast the platform's text view, so the message view and its
        // color exist here.
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Camera camera = TestSteps.cameraOf(service.get());

        // The count is static, so it is zeroed before the poll it is meant to measure.
        MicrophoneShadow.reads = 0;
        soundThenWait(30000);
        // One poll every 300 ms.
        assertEquals(1, MicrophoneShadow.reads);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // A peak of 8 x 2700 is not over the threshold.
        soundThenWait(21600);
        assertTrue(shadowOf(camera).isPreviewing());
        // A peak of 21700 is over the threshold, so this loud sound flips the torch back off.
        soundThenWait(21700);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());

        home.findViewById(R.id.clap).performClick();
        assertEquals(started.getComponent(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        // Robolectric only records stopService, so the test destroys the service itself to run its
        // shutdown.
        service.destroy();
        assertEquals("Flash Light is OFF", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(wakeLock.isHeld());
        // The polling stopped: nothing is left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void busyMicrophoneReadsAsSilence() throws Exception {
        // busy is static, so it is set only around create and start and is cleared before anything
        // else runs.
        MicrophoneShadow.busy = true;
        ServiceController<FlashLightService> service =
                Robolectric.buildService(FlashLightService.class).create().startCommand(0, 1);
        MicrophoneShadow.busy = false;
        Camera camera = TestSteps.cameraOf(service.get());
        soundThenWait(30000);
        // The service survives the failed microphone start, and a loud peak then leaves the torch
        // off.
        assertFalse(shadowOf(camera).isPreviewing());
    }

    private static void soundThenWait(int peak) {
        MicrophoneShadow.peak = peak;
        // 300 ms is one poll, so each call's peak is read once and then cleared by the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
