/*
 * Tests the Splash launch screen. A first run shows the privacy and terms controls and waits for a
 * tap, while a later run goes on by itself. After a 4 s delay the screen shows an interstitial if
 * one is loaded and then opens HomePage. The ads are tried in order (the application's, then
 * Splash's splashAd, then backupAd), and without a network none is shown. Launches are counted in
 * the pos preference, isfirst marks the first run, and missing permissions are requested in one
 * call with request code 1.
 */
package com.zenmetra;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests that need a later launch write isfirst as false before building Splash.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void launcherStartsSplashAndFirstRunGoesHome() {
        // The launcher intent is resolved from the manifest, which shows that Splash is the entry
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        // pos counts launches, so a stored 0 becomes 1 here and a stored 3 becomes 4 in the next
        // test.
        assertEquals(1, prefs.getInt("pos", 0));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.letsgo).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.terms_and_conditions).getVisibility());

        splash.findViewById(R.id.letsgo).performClick();
        // The tap stores isfirst as false, and the default of true in the read proves it was
        // written.
        assertFalse(prefs.getBoolean("isfirst", true));
        assertEquals(View.GONE, splash.findViewById(R.id.privacy).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.avi).getVisibility());
        // Only the system's permission screen was started so far.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // After 4 s the application's interstitial shows; closing it opens HomePage.
        assertEquals(HomePage.class.getName(), afterDelay(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Showing the application's interstitial uses it up, so it no longer reports a loaded ad.
        assertFalse(((SampleApplication) app).isAdLoaded());
    }

    @Test
    public void laterLaunchGoesOnByItself() {
        prefs.edit().putBoolean("isfirst", false).putInt("pos", 3).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(4, prefs.getInt("pos", 0));
        // A later run hides the start button and needs no tap to move on.
        assertEquals(View.GONE, splash.findViewById(R.id.letsgo).getVisibility());
        assertEquals(HomePage.class.getName(), afterDelay(splash).getComponent().getClassName());
    }

    @Test
    public void laterLaunchBelowMarshmallowOpensHomePageOnce() {
        prefs.edit().putBoolean("isfirst", false).commit();
        // SDK_INT is lowered only for the build, and the finally block sets it to
        // VANILLA_ICE_CREAM even if setup throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        Splash splash;
        try {
            splash = Robolectric.buildActivity(Splash.class).setup().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals(HomePage.class.getName(), afterDelay(splash).getComponent().getClassName());
        // Nothing further is started, so HomePage opens once on this path.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void proceedShowsTheFirstLoadedAdElseGoesHome() {
        prefs.edit().putBoolean("isfirst", false).commit();
        SampleApplication application = (SampleApplication) app;

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // A fresh InterstitialAd is not loaded, which makes Splash pass over the application's ad
        // and show its own splashAd.
        application.interstitialAd = new InterstitialAd(app);
        assertEquals(HomePage.class.getName(), afterDelay(splash).getComponent().getClassName());
        assertFalse(splash.splashAd.isLoaded());
        // splashAd is used up by showing, while backupAd is left loaded.
        assertTrue(splash.backupAd.isLoaded());

        splash = Robolectric.buildActivity(Splash.class).setup().get();
        application.interstitialAd = new InterstitialAd(app);
        // With splashAd also unloaded, backupAd is the one shown.
        splash.splashAd = new InterstitialAd(splash);
        assertEquals(HomePage.class.getName(), afterDelay(splash).getComponent().getClassName());
        assertFalse(splash.backupAd.isLoaded());

        splash = Robolectric.buildActivity(Splash.class).setup().get();
        application.interstitialAd = new InterstitialAd(app);
        splash.splashAd = new InterstitialAd(splash);
        // With all three unloaded, the delay leads straight to HomePage.
        splash.backupAd = new InterstitialAd(splash);
        assertEquals(HomePage.class.getName(), afterDelay(splash).getComponent().getClassName());

        // No network: straight home, every ad left unshown.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomePage.class.getName(), afterDelay(splash).getComponent().getClassName());
        assertTrue(application.isAdLoaded());
        assertTrue(splash.splashAd.isLoaded());
    }

    @Test
    public void asksForMissingPermissionsAndShowsADenial() {
        // Camera is already granted, so only the other three are asked for, in this order.
        shadowOf(app).grantPermissions(CAMERA);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO, READ_PHONE_STATE, RECEIVE_SMS}, request.requestedPermissions);

        splash.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        // With every permission granted, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One denial among the three is enough to show the denial dialog.
        splash.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denied.isShowing());
        assertEquals("Sorry, Permissions Denied.", shadowOf(denied).getTitle());
    }

    @Test
    public void termsLinkShowsThePageInADialogThatCloses() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.terms_and_conditions).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms and Conditions", shadowOf(dialog).getTitle());
        // The dialog's content is a WebView that loads the terms page.
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals("http://cdn.example/moreapps/terms-and-conditions.html", shadowOf(page).getLastLoadedUrl());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button's dismissal runs through the main looper, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private Intent afterDelay(Splash splash) {
        // 4000 ms covers the Splash delay, after which the next started activity is returned and
        // removed from the shadow's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        return shadowOf(splash).getNextStartedActivity();
    }
}
