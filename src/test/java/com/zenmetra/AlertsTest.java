/*
 * Robolectric tests for the flash alerts, in which a ringing call or an incoming SMS makes a
 * manifest receiver blink the camera flash on a schedule run by the paused main looper. Each test
 * sends the system broadcast, advances the looper in fixed steps with passMillis, and reads the
 * receiver's camera through cameraOf. A blink shows as preview starting and stopping, and the end
 * of an alert shows as a released camera and an empty looper queue.
 */
package com.zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenmetra.TestSteps.openedFromHomePage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test here runs on a device that reports a camera flash.
     */
    @Before
    public void deviceHasAFlash() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @Test
    public void ringingCallBlinksUntilTheCallGoesIdle() throws Exception {
        ring();
        Camera camera = cameraOf(SMSReceiver.class);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // Call blinks use 200 ms half-cycles, so preview is on at 0, off at 200 and on again at
        // 400.
        passMillis(200);
        assertFalse(shadowOf(camera).isPreviewing());
        passMillis(200);
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The idle call state ends the blinking on the next looper pass, with no new broadcast
        // needed.
        passMillis(0);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The next call: the last call's listener is gone, and its broadcast opens a new camera.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing state with no broadcast leaves the receiver without a camera, which cameraOf
        // reports as null.
        passMillis(0);
        assertNull(cameraOf(SMSReceiver.class));
        ring();
        passMillis(200);
        assertTrue(shadowOf(cameraOf(SMSReceiver.class)).isPreviewing());
    }

    @Test
    public void smsBlinksTheSetNumberOfTimesThenFreesTheCamera() throws Exception {
        PreferenceActivity settings = openedFromHomePage(R.id.sms_alerts, FlashAlertsSMS.class).get();
        ((EditTextPreference) settings.findPreference("noofblinks")).setText("2");
        ((EditTextPreference) settings.findPreference("blinktime")).setText("100");

        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // Broadcast delivery is queued on the paused main looper, and passMillis(0) runs it before
        // the camera is read.
        passMillis(0);
        Camera camera = cameraOf(Smsalert.class);
        assertTrue(shadowOf(camera).isPreviewing());
        // With blinktime 100 and noofblinks 2 the trace is on at 0, off at 100, on at 200 and
        // camera released at 300.
        passMillis(100);
        assertFalse(shadowOf(camera).isPreviewing());
        passMillis(100);
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(shadowOf(camera).isReleased());
        // 2 x noofblinks half-cycles of blinktime ms
        passMillis(100);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void settingsScreensDecideWhetherTheReceiversBlink() throws Exception {
        PreferenceActivity smsSettings = openedFromHomePage(R.id.sms_alerts, FlashAlertsSMS.class).get();
        // An untouched SMS settings screen shows the default blink time of 200.
        assertEquals("200", ((EditTextPreference) smsSettings.findPreference("blinktime")).getText());
        ((CheckBoxPreference) smsSettings.findPreference("sms")).setChecked(false);
        // With the sms box unchecked, the SMS broadcast opens no camera at all.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        passMillis(0);
        assertNull(cameraOf(Smsalert.class));

        PreferenceActivity callSettings = openedFromHomePage(R.id.call_alerts, FlashAlertsCall.class).get();
        ((CheckBoxPreference) callSettings.findPreference("vibrate")).setChecked(false);
        // With the vibrate box unchecked and the ringer in vibrate mode, a ringing call opens no
        // camera.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ring();
        assertNull(cameraOf(SMSReceiver.class));
    }

    /** The camera of the manifest's receiver instance that got the broadcast. */
    private Camera cameraOf(Class<? extends BroadcastReceiver> type) throws Exception {
        // Takes the first registered receiver of the given type, and the tests expect null from it
        // when that receiver opened no camera.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(wrapper.broadcastReceiver)) {
                return TestSteps.cameraOf(wrapper.broadcastReceiver);
            }
        }
        // Fails the test rather than returning null, so a null result always means a registered
        // receiver without a camera.
        throw new AssertionError(type + " is not registered");
    }

    /** A call rings: the call state changes, then its broadcast arrives. */
    private void ring() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Because ring() also passes zero time, the receiver has handled the broadcast by the time
        // it returns.
        passMillis(0);
    }

    private static void passMillis(int millis) {
        // idleFor runs every main-looper task due within the given time, so passMillis(0) runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
