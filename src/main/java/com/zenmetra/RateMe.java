/*
 * Shows a full-screen rating screen and routes the user by score. Moving the rating bar stores the
 * value in the static rating field and swaps the heading for either the low-score or the
 * high-score layout. Submit then thanks the user and returns to HomePage below 4.5, or opens the
 * store listing at 4.5 and above, recording the outcome as isRated in the myPrefs preferences.
 * onCreate also gathers device and version details into static fields. The screen finishes itself
 * on pause, and back is ignored.
 */
package com.zenmetra;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("ShowToast")
@SuppressWarnings("deprecation")
public class RateMe extends AppCompatActivity {

    /**
     * Static so the click listeners read the latest bar value; it outlives the activity, which is
     * why the close button resets it to 0.
     */
    public static float rating;
    RatingBar ratingBar;
    TextView headingText;
    ImageView closeButton, submitButton;
    LinearLayout lowRateLayout, highRateLayout;
    boolean rateDialogShown = false, feedbackSent = false;

    public static int sdkVersion;

    public static String deviceName;

    /**
     * Stays -1 and empty unless loadVersionInfo succeeds.
     */
    public static int versionCode = -1;
    public static String versionName = "";

    public static String appLabel;

    public static String ratingValue;

    public static String manufacturer;
    public static String model;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rateme);
        // Portrait is locked only below Android O; from O on no orientation is set here.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.O)
		{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        ratingBar = (RatingBar) findViewById(R.id.ratingBar2);

        closeButton = (ImageView) findViewById(R.id.closeUninstall_uninstalled);
        submitButton = (ImageView) findViewById(R.id.clean_now_uninstalled);

        lowRateLayout = (LinearLayout) findViewById(R.id.rate3);
        highRateLayout = (LinearLayout) findViewById(R.id.rate4);
        headingText = (TextView) findViewById(R.id.text_heading);


        //FeedBack Details
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        deviceName = deviceName();
        loadVersionInfo();

        // Zeroing rating keeps a stale score from reaching a later visit, since the field is
        // static.
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                rating = 0;
                Intent i = new Intent(RateMe.this, HomePage.class);
                startActivity(i);
                finish();
            }
        });

        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInformation;
        try {
            applicationInformation = packageManager.getApplicationInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInformation = null;
        }
        // Falls back to (unknown) when the package info cannot be found.
        appLabel = (String) ((applicationInformation != null) ? packageManager.getApplicationLabel(applicationInformation) : "(unknown)");

        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 0 means the bar was never moved or was reset, so the user is asked to rate
                // instead of leaving.
                if (rating == 0) {
                    Toast.makeText(getApplicationContext(), "Please give us your valuble feedback", Toast.LENGTH_LONG).show();

                } else {
                    // Below 4.5, for example 4.0, the score counts as low: isRated is stored false
                    // and the user goes back to HomePage.
                    if (rating < 4.5) {
                        prefsEditor.putBoolean("isRated", false);
                        prefsEditor.commit();
                        Intent i = new Intent(RateMe.this, HomePage.class);
                        startActivity(i);
                        finish();
                        Toast.makeText(getApplicationContext(), "Thank you for your feedback", Toast.LENGTH_LONG).show();

                    } else {
                        // The market: scheme needs a store app; without one,
                        // ActivityNotFoundException sends the user to the web listing instead, and
                        // isRated becomes true either way.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            prefsEditor.putBoolean("isRated", true);
                            prefsEditor.commit();
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                                    getPackageName())));
                            prefsEditor.putBoolean("isRated", true);
                            prefsEditor.commit();
                        }
                    }
                }
            }

        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                // Copies the new value into the static field that the submit button reads.
                RateMe.rating = rating;
                ratingValue = String.valueOf(ratingBar.getRating());

                // Per change, only one of the heading or the opposite layout is hidden, the
                // heading taking priority; the layout matching the score is then shown.
                if (rating < 4.5) {
                    if (headingText.getVisibility() == View.VISIBLE) {
                        headingText.setVisibility(View.GONE);
                    } else if (highRateLayout.getVisibility() == View.VISIBLE) {
                        highRateLayout.setVisibility(View.GONE);
                    }
                    lowRateLayout.setVisibility(View.VISIBLE);
                } else {
                    if (headingText.getVisibility() == View.VISIBLE) {
                        headingText.setVisibility(View.GONE);
                    } else if (lowRateLayout.getVisibility() == View.VISIBLE) {
                        lowRateLayout.setVisibility(View.GONE);
                    }
                    highRateLayout.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * Example: manufacturer abc with model X1 gives Abc X1, while model abc X1 gives Abc X1
     * without repeating the maker. The startsWith check is case-sensitive, so model ABC X1 gives
     * Abc ABC X1.
     */
    public static String deviceName() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        }

        return capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is; null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }

        boolean whiteSpace = true;

        char[] characters = string.toCharArray();

        StringBuilder builder = new StringBuilder();

        for (char character : characters) {

            // The flag stays set across non-letters, so 9lives x becomes 9Lives X: the digit
            // passes through and the first letter after it is capitalized.
            if (whiteSpace && Character.isLetter(character)) {
                character = Character.toUpperCase(character);
                whiteSpace = false;
            } else if (Character.isWhitespace(character)) {
                whiteSpace = true;
            }

            builder.append(character);
        }

        return builder.toString();
    }

    /**
     * A missing package only prints the stack trace and leaves the defaults in place.
     */
    private void loadVersionInfo() {
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finishing on pause means that leaving this screen, including opening the store, closes it
     * rather than keeping it behind.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
    
    /**
     * Back does nothing and super is not called, so only the close and submit buttons leave the
     * screen.
     */
    @Override
	public void onBackPressed() {
    
    }
}
