/*
 * Screen-light activity with one switch image that toggles the window between full brightness with
 * white backgrounds and the default dimmer level with the normal background. onCreate first places
 * a Facebook banner at the bottom of bottomLayout, then falls back to the AdMob banner in the
 * layout if that banner reports an error or its setup throws. brightness and screenOn hold the
 * state. turnOn and turnOff set them, then apply brightness, play a click sound and refresh the
 * views, in that order.
 */
package com.zenmetra;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ScreenLight extends Activity {
    /**
     * Brightness as a percentage; 40 becomes 0.4f in applyBrightness.
     */
    private static int defaultBrightness = 40;
    RelativeLayout bottomLayout;
    Boolean screenOn = false;
    MediaPlayer player;
    ImageView switchView;
    RelativeLayout background1;
    RelativeLayout background2;
    private int brightness;
    com.facebook.ads.AdView fbAdView;
    AdView adView;
    public int switchCount = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenlight);
        try{

            bottomLayout = (RelativeLayout)findViewById(R.id.botmainlay);
            fbAdView = new com.facebook.ads.AdView(this, getResources().getString(R.string.FACEBOOK_BANER_AD),
                    AdSize.BANNER_HEIGHT_50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the banner to the bottom of bottomLayout, which updateViews hides while the
            // light is on.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.addView(fbAdView, params);

            // Set the Ad Listener; fall back to AdMob when the Facebook banner fails
            fbAdView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked(Ad arg0) {

                }

                @Override
                public void onAdLoaded(Ad arg0) {

                }

                @Override
                public void onError(Ad arg0, AdError arg1) {
                    try{
                        adView = (AdView) findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoggingImpression(Ad arg0) {

                }

            });
            fbAdView.loadAd();
        }catch (Exception e){
            e.printStackTrace();
            // This is the same AdMob fallback, used when creating or loading the Facebook banner
            // throws instead of reporting an error.
            try{
                adView = (AdView)findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }catch(Exception e1){
                e1.printStackTrace();
            }
        }
        // Kept apart from the ad block, so the light still starts at defaultBrightness with the
        // off icon however the ads fared.
        try {
            brightness = defaultBrightness;
            applyBrightness();

            switchView = (ImageView) findViewById(R.id.screenSwitch);
            background1 = (RelativeLayout) findViewById(R.id.bkgrnd1);
            background2 = (RelativeLayout) findViewById(R.id.bkgrnd2);

            switchView.setImageResource(R.drawable.screenoff);
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // screenOn starts false, so the first tap calls turnOn.
                    if (screenOn)
                        turnOff();
                    else
                        turnOn();
                }
            });
        } catch (Exception e) {
        }

    }

    protected void turnOn() {
        try {
            // 100 percent maps to 1.0f, the window's full brightness.
            brightness = 100;
            screenOn = true;
            // The flags are set first because applyBrightness, playSwitchSound and updateViews all
            // read brightness or screenOn.
            applyBrightness();
            playSwitchSound();
            updateViews();
        } catch (Exception e) {
        }

    }

    protected void turnOff() {
        try {
            brightness = defaultBrightness;
            screenOn = false;
            applyBrightness();
            playSwitchSound();
            updateViews();
        } catch (Exception e) {

        }

    }

    private void updateViews() {
        try {
            if (screenOn) {
                switchView.setImageResource(R.drawable.screenon);
                background1.setBackgroundColor(Color.WHITE);
                background2.setBackgroundColor(Color.WHITE);
                // Hides the ad bar so the whole screen shows white.
                bottomLayout.setVisibility(View.GONE);
            } else {
                switchView.setImageResource(R.drawable.screenoff);
                bottomLayout.setVisibility(View.VISIBLE);
                background1.setBackgroundColor(Color.BLACK);
                // background2 gets the bkg drawable back rather than a plain colour.
                background2.setBackgroundResource(R.drawable.bkg);
            }
        } catch (Exception e) {

        }

    }

    private void applyBrightness() {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            // The float cast keeps the fraction: 40 / 100f gives 0.4f, where integer division
            // would give 0.
            attrs.screenBrightness = (brightness / (float) 100);
            // Anything below 0.01f, such as 0 percent, is raised to 0.01f, so the window never
            // gets a zero brightness.
            if (attrs.screenBrightness < 0.01f)
                attrs.screenBrightness = 0.01f;

            // The new value takes effect only once the attributes are set back on the window.
            window.setAttributes(attrs);
        } catch (Exception e) {
        }

    }

    private void playSwitchSound() {
        try {
            // Picks the on or off click from screenOn, which turnOn and turnOff set before calling
            // here.
            if (screenOn)
                player = MediaPlayer.create(this, R.raw.light_switch_on);
            else
                player = MediaPlayer.create(this, R.raw.light_switch_off);

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each tap creates a new player, and each one releases itself once its sound
                    // finishes.
                    mp.release();
                }
            });

            player.start();
        } catch (Exception e) {

        }

    }
}
