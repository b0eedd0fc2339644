/*
 * Home screen that wires one button to each feature screen and a clap toggle that starts or stops
 * FlashLightService. The static clapOn flag is the only record of whether that service was started
 * here, and every toggle reads it, flips it and relabels the button, so a later HomePage instance
 * shows the same state.
 */
package com.zenmetra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Home screen: one control for each part that nothing else starts.
 */
public class HomePage extends AppCompatActivity {
    /**
     * Static, as SurfaceActivity keeps flashOn, so a new home screen knows the clap service runs.
     */
    static boolean clapOn;
    Button clapButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);

        clapButton = (Button) findViewById(R.id.clap);
        // Labels the button from the static flag before any click, so a new home screen opened
        // while the service runs shows it as on.
        updateClapLabel();
        clapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePage.this, FlashLightService.class);
                // The flag is read before it is flipped: true stops the service and false starts
                // it, and flipping first would stop a service that never ran.
                if (clapOn) {
                    stopService(intent);
                } else {
                    startService(intent);
                }
                clapOn = !clapOn;
                updateClapLabel();
            }
        });

        opens(R.id.flashlight, SurfaceActivity.class);
        opens(R.id.screen_light, ScreenLight.class);
        opens(R.id.call_alerts, FlashAlertsCall.class);
        opens(R.id.sms_alerts, FlashAlertsSMS.class);
        opens(R.id.rate, RateMe.class);
    }

    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage.this, screen));
            }
        });
    }

    private void updateClapLabel() {
        clapButton.setText(clapOn ? R.string.clap_on : R.string.clap_off);
    }
}
