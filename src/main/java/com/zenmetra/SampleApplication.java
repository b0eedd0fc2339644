/*
 * Keeps one interstitial ad for the whole app. createAd must run before loadAd, isAdLoaded or
 * showAd, because each of those uses the interstitialAd field it sets.
 */
package com.zenmetra;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SampleApplication extends Application {

    public InterstitialAd interstitialAd;
    static boolean adsEnabled;
    static boolean adsReady;
    static String adAppId;
    static String adUnitId;
    static String adBannerId;


    @Override
    public void onCreate() {
        super.onCreate();
    }



    public void createAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
    }

    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * True only once a requested ad has finished loading, so a caller can check it before calling
     * showAd.
     */
    public boolean isAdLoaded() {
        if (interstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    public void showAd() {
        interstitialAd.show();
    }
}
