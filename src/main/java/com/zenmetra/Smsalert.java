/*
 * Broadcast receiver that blinks the camera flash when an SMS arrives. onReceive reads alert
 * settings from the default shared preferences. For an SMS_RECEIVED action with SMS alerts
 * enabled, it starts an alert if the setting for the current ringer mode (silent, vibrate or
 * normal) is on. startAlert shows an error dialog on devices without a flash. Otherwise it opens
 * the camera and posts blinkRunnable to a Handler, which toggles the flash every blinkDelay ms
 * until elapsed reaches twice blinkTotal and then releases the camera. elapsed, flashOn and
 * blinking carry state between these calls.
 */
package com.zenmetra;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

public class Smsalert extends BroadcastReceiver {

    private Context context;

    /**
     * Milliseconds between toggles, parsed from the "blinktime" preference (default "200").
     */
    long blinkDelay;
    /**
     * Number of blinks, from "noofblinks". Each blink takes two toggles, so the runnable counts up
     * to blinkTotal * 2.
     */
    int blinkTotal;
    String blinkCountText, blinkTime;
    Boolean smsAlert, ringAlert, vibrateAlert, silentAlert, callAlert;
    AudioManager audioManager;
    Camera.Parameters cameraParams;
    private Handler handler = new Handler();
    private boolean hasFlash;
    private Camera camera;
    private boolean blinking = false;
    private boolean flashOn;
    private boolean unusedFlagT = true;
    private boolean unusedFlagW = true;
    int elapsed = 0;
    String smsAction = "android.provider.Telephony.SMS_RECEIVED";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String flashType;

    // Runnable used to blink the light
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                elapsed++;
            } catch (Exception e) {
            }
            if (blinking) {
                // With the default 5 blinks, runs 1 to 9 toggle the flash on at runs 1, 3, 5, 7
                // and 9. Run 10 reaches 10 = 5 * 2 and releases the camera instead.
                if (elapsed >= blinkTotal * 2) {
                    try {
                        // Drops any pending post of this runnable before the camera is released.
                        handler.removeCallbacks(blinkRunnable);
                        camera.release();
                    } catch (Exception e) {
                    }
                    // all blinks done: stop the loop
                    blinking = false;
                    return;
                }
                if (flashOn) {
                    turnFlashOff();
                } else {
                    turnFlashOn();
                }
                try {
                    // The runnable reposts itself, so the loop continues only while blinking stays
                    // true.
                    handler.postDelayed(blinkRunnable, blinkDelay);
                } catch (Exception e) {
                }

            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Reset on every broadcast so each alert counts its toggles from zero.
            elapsed = 0;
            this.context = context;

            try {
                audioManager = (AudioManager) this.context
                        .getSystemService(Context.AUDIO_SERVICE);
                prefs = PreferenceManager
                        .getDefaultSharedPreferences(this.context);
                editor = prefs.edit();
                callAlert = prefs.getBoolean("call", true);
                smsAlert = prefs.getBoolean("sms", true);
                blinkTime = prefs.getString("blinktime", "200");
                blinkCountText = prefs.getString("noofblinks", "5");
                ringAlert = prefs.getBoolean("ring", true);
                vibrateAlert = prefs.getBoolean("vibrate", true);
                silentAlert = prefs.getBoolean("silent", true);
                flashType = prefs.getString("flashtype", "1");
                // If a stored value fails to parse, the catch leaves these fields as they were,
                // which is 0 on a fresh receiver.
                blinkDelay = Long.parseLong(blinkTime);
                blinkTotal = Integer.parseInt(blinkCountText);
            } catch (Exception e) {
            }

            if (intent.getAction().equals(smsAction) && smsAlert) {
                // Each check compares against a different ringer mode, so normally only one
                // startAlert call happens per SMS.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        && silentAlert)
                    startAlert();

                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                        && vibrateAlert)
                    startAlert();

                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                        && ringAlert)
                    startAlert();
            }
        } catch (Exception e) {
        }
    }

    public void startAlert() {
        try {
            hasFlash = context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasFlash) {
                // device doesn't support flash
                AlertDialog alert = new AlertDialog.Builder(context).create();
                alert.setTitle("Error");
                alert.setMessage("Sorry, your device doesn't support flash light!");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.show();
            } else {
                // openCamera must come first, because turnFlashOn returns early while camera or
                // cameraParams is null.
                openCamera();
                startBlinking();
            }
        } catch (Exception e) {
        }

    }

    private void openCamera() {
        // An already open camera is reused. If opening fails, the error is logged and camera stays
        // null, so the flash calls then do nothing.
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (Exception e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }

    private void turnFlashOn() {
        try {
            if (!flashOn) {
                if (camera == null || cameraParams == null) {
                    return;
                }
                cameraParams = camera.getParameters();
                // Every flashType branch selects FLASH_MODE_TORCH.
                if (flashType.equals("2")) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (flashType.equals("3")) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(cameraParams);
                // The preview is started with torch mode set; turnFlashOff pairs this with
                // stopPreview.
                camera.startPreview();
                flashOn = true;
            }
        } catch (Exception e) {
        }

    }

    private void turnFlashOff() {
        try {
            if (flashOn) {
                if (camera == null || cameraParams == null) {
                    return;
                }
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                flashOn = false;
            }
        } catch (Exception e) {
        }
    }

    private void startBlinking() {
        try {
            blinking = true;
            // post runs the first toggle straight away on the handler's looper; each later toggle
            // waits blinkDelay.
            handler.post(blinkRunnable);
        } catch (Exception e) {
        }
    }

}
