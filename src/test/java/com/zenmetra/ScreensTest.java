/*
 * Tests the flashlight and screen-light screens opened from HomePage. The flashlight test plays
 * the device's part by calling the surface callbacks itself. It then checks that the button flips
 * the camera between flash on and off with matching icons and that pausing frees the camera, while
 * without a flash feature the screen shows an error instead. The screen-light test toggles the
 * switch twice and each time checks the brightness, colors, icon, ad bar and a newly started sound
 * player.
 */
package com.zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.zenmetra.TestSteps.openedFromHomePage;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;


@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void flashlightButtonSetsFlashModeAndSwapsItsIcon() throws Exception {
        // Without this feature the screen shows the no-flash alert instead, as the next test
        // shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<SurfaceActivity> controller = openedFromHomePage(R.id.flashlight, SurfaceActivity.class);
        SurfaceActivity screen = controller.get();
        Camera camera = TestSteps.cameraOf(screen);
        // The device creates the preview surface.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(R.id.surface)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so every callback the screen registered is given
        // surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.flashoff, iconOf(screen.flashButton));

        screen.flashButton.performClick();
        // This screen uses FLASH_MODE_ON, whereas the alerts use FLASH_MODE_TORCH.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flashon, iconOf(screen.flashButton));
        screen.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flashoff, iconOf(screen.flashButton));

        controller.pause();
        // Pausing alone is enough to release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void noFlashShowsAnErrorWhoseOkClosesTheScreen() {
        SurfaceActivity screen = openedFromHomePage(R.id.flashlight, SurfaceActivity.class).get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, your device doesn't support flash light!", shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click is handled through the main looper, so the looper is idled
        // before checking that the screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenLightSwitchLightsTheScreenAndBack() {
        // Every media source reports a 150 ms length, so the screen's players can be prepared and
        // started under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ScreenLight screen = openedFromHomePage(R.id.screen_light, ScreenLight.class).get();
        RelativeLayout adBar = screen.findViewById(R.id.botmainlay);
        // The banner view must sit in the bottom bar, since the bar's visibility is what the
        // switch changes.
        assertTrue(adBar.indexOfChild(screen.fbAdView) >= 0);
        assertEquals(0.4f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(R.drawable.screenoff, iconOf(screen.switchView));

        screen.switchView.performClick();
        assertEquals(1.0f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(Color.WHITE, ((ColorDrawable) screen.background1.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) screen.background2.getBackground()).getColor());
        assertEquals(R.drawable.screenon, iconOf(screen.switchView));
        assertEquals(View.GONE, adBar.getVisibility());
        // The started player is kept to check that switching off starts a different one.
        MediaPlayer first = screen.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

        screen.switchView.performClick();
        assertEquals(0.4f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(Color.BLACK, ((ColorDrawable) screen.background1.getBackground()).getColor());
        assertEquals(R.drawable.screenoff, iconOf(screen.switchView));
        assertEquals(View.VISIBLE, adBar.getVisibility());
        // Switching back starts a new player rather than reusing the first.
        assertNotSame(first, screen.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.player).getState());
    }

    private static int iconOf(ImageView view) {
        // Reports the resource id the drawable was created from, which is how the icons are told
        // apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
