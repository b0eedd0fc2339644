/*
 * Launch screen that loads interstitial ads, requests missing runtime permissions, counts launches
 * and then hands over to HomePage. On the first run it waits for the letsgo button, which stores
 * isfirst as false. On later runs it hides the button and the terms and privacy links and calls
 * proceed at once. proceed shows a loader for splashDelay ms and finishes this activity. It then
 * shows the first ready ad in the order application ad, splashAd, backupAd, and opens HomePage
 * when that ad closes, or directly when offline or when no ad is loaded. The terms and privacy
 * links open their pages in a WebView inside a dialog.
 */
package com.zenmetra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenmetra.network.NetworkChecker;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class Splash extends AppCompatActivity {
    Button letsGoButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int launchCount;
    boolean isFirstRun;
    TextView termsView,privacyView;
    private SampleApplication app;
    private AVLoadingIndicatorView loadingView;
    /**
     * Wait in proceed before the loader hides and the next screen is chosen.
     */
    private final int splashDelay = 4000; //ms
    public static Boolean splashShown = false;
    InterstitialAd splashAd;
    InterstitialAd backupAd;
    /**
     * Holds only the permissions still missing at launch; onRequestPermissionsResult checks grant
     * results against this list.
     */
    List<String> permissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        app = (SampleApplication) getApplication();
        // The application-level ad is created and loaded here, before the splash delay starts, and
        // proceed checks it before the two local ads.
        app.createAd();
        app.loadAd();

        try {
            splashAd = new InterstitialAd(this);
            splashAd.setAdUnitId(getResources().getString(R.string.admob_splash_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            splashAd.loadAd(adRequest);
        }catch (Exception e){
        }
        splashAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing this ad opens HomePage; by then proceed has already finished this
                // activity.
                Intent intent = new Intent(Splash.this, HomePage.class);
                startActivity(intent);
            }
        });
        try {
            backupAd = new InterstitialAd(this);
            backupAd.setAdUnitId(getResources().getString(R.string.admob_splash_backup_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            backupAd.loadAd(adRequest);
        }catch (Exception e){
        }
        backupAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Each failed load starts a fresh request right away, so the backup ad keeps
                // retrying until one load succeeds.
                AdRequest adRequest = new AdRequest.Builder().build();
                backupAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {
                Intent intent = new Intent(Splash.this, HomePage.class);
                startActivity(intent);
            }
        });
        permissions = new ArrayList<>();
        // Runtime permissions exist only from API 23. Below that nothing is requested and
        // permissions stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            if (!permissions.isEmpty()) {
                // Request code 1 is the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
            }
        }
        /***********************checking first run **************/
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // "pos" holds the launch count. On a first launch it reads 0 and stores 1. commit
            // writes synchronously.
            launchCount = prefs.getInt("pos", 0);
            prefsEditor = prefs.edit();
            // increase the stored launch count
            prefsEditor.putInt("pos", launchCount + 1);
            prefsEditor.commit();
        } catch (Exception e) {
        }

        letsGoButton = (Button) findViewById(R.id.letsgo);
        termsView = (TextView) findViewById(R.id.terms_and_conditions);
        privacyView= (TextView) findViewById(R.id.privacy);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avi);


        // Defaults to true when never stored, so a fresh install shows the button and links.
        isFirstRun = prefs.getBoolean("isfirst", true);

        letsGoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                letsGoButton.setVisibility(View.GONE);
                termsView.setVisibility(View.GONE);
                privacyView.setVisibility(View.GONE);

                // isfirst is written false only on this tap, so closing the app before tapping
                // shows the button again on the next launch.
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("isfirst", false);
                prefsEditor.commit();
                proceed();

            }
        });

        // Both branches hide the same views, so the outcome depends only on isFirstRun.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isFirstRun) { //below Marshmallow and not the first run

            letsGoButton.setVisibility(View.GONE);
            termsView.setVisibility(View.GONE);
            privacyView.setVisibility(View.GONE);

        } else if(!isFirstRun) { //not the first run
            letsGoButton.setVisibility(View.GONE);
            termsView.setVisibility(View.GONE);
            privacyView.setVisibility(View.GONE);

        }

        // Later runs skip the button and go straight to the delayed handoff.
        if(!isFirstRun){
            proceed();
        }


        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showWebPage(String.format(
                            "http://cdn.example/moreapps/terms-and-conditions.html"),
                            "Terms and Conditions");
                } catch (Exception e) {
                }

            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showWebPage(String.format(
                            "http://cdn.example/moreapps/privacy-policy.html"),
                            "Privacy Policy");
                } catch (Exception e) {
                }
            }
        });

    }

    public void showWebPage(String url, String Title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Title);
        // The WebView becomes the dialog's content and loads the page inside it.
        WebView wv = new WebView(this);
        wv.loadUrl(url);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(wv);
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                int permisCount = 0;
                //Checking if the permission is granted or not for each request
                if (grantResults.length == this.permissions.size()) {
                    for (int i = 0; i < this.permissions.size(); i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            permisCount++;
                        }
                    }
                }
                // For example, with 4 requested and 3 granted, 3 != 4, so the denied dialog shows.
                // Both granted branches are empty.
                if (permisCount == this.permissions.size())
                    if (isFirstRun) {
                    }
                    else {
                    }
                else {
                    showPermissionDenied();
                }
                return;
            }
        }
    }

    public void showPermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sorry, Permissions Denied.");
        builder.setMessage("Sorry, This app may not work properly with out permissions. Please re-open the app & accept those permissions.");
        // Not cancelable, so only the OK button closes it.
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (isFirstRun) {
                }else {
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }

    public void hideLoading(){
        loadingView.hide();
    }

    public void proceed(){
        showLoading();
        // The Handler is built on the UI thread in onCreate or a click, so run executes there
        // after splashDelay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideLoading();
                // finish is called before choosing the next screen. HomePage is then started from
                // this activity, either directly or from an ad's close listener.
                finish();
                try {
                    // With no network, ads are skipped and HomePage opens directly.
                    if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {

                        if (app.isAdLoaded()) {
                            app.showAd();
                            // This close listener is attached to the application's interstitial
                            // after showAd, and it routes the close to HomePage.
                            app.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent(Splash.this, HomePage.class);
                                    startActivity(intent);
                                }
                            });
                        } else if (splashAd.isLoaded()) {
                            showSplashAd();
                        } else if (backupAd.isLoaded()) {
                            showBackupAd();
                        } else {
                            Intent intent = new Intent(Splash.this, HomePage.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Splash.this, HomePage.class);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, splashDelay);

    }

    /**
     * Shows only when loaded; proceed checks isLoaded before calling this and showBackupAd.
     */
    public void showSplashAd(){
        if (splashAd.isLoaded()){
            splashAd.show();
        }
    }
    public void showBackupAd(){
        if (backupAd.isLoaded()){
            backupAd.show();
        }
    }
}
