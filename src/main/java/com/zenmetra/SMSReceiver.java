/*
 * Flashes the camera light while the phone rings. Each broadcast reloads the flash-alert
 * preferences into fields and registers a CallStateListener. When the phone rings, triggerFlash
 * opens the camera and blinkRunnable toggles the torch every blinkIntervalMs until it has blinked
 * blinkTotal times. Offhook or idle cancels the blinking and releases the camera, and idle also
 * unregisters the listener. The receiver's fields are shared between onReceive, the listener and
 * the runnable.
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SMSReceiver extends BroadcastReceiver {
	private Context context;
	AudioManager audioManager;
	Boolean callFlashEnabled;
	Boolean smsFlashEnabled;
	Boolean ringEnabled, vibrateEnabled, silentEnabled;
	/**
	 * Milliseconds between torch toggles, parsed from the blinktime preference.
	 */
	long blinkIntervalMs;
	String blinkTime, blinkCount, flashType;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Number of on-phases to show, parsed from noofblinks; the runnable stops after twice this
	 * many runs.
	 */
	int blinkTotal;

	@SuppressWarnings("static-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			this.context = context;
			// Reset so each broadcast starts a fresh count of blinks.
			blinkCounter = 0;
			try {
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
				prefsEditor = prefs.edit();
				callFlashEnabled = prefs.getBoolean("call", true);
				smsFlashEnabled = prefs.getBoolean("sms", true);
				blinkTime = prefs.getString("blinktime", "200");
				blinkCount = prefs.getString("noofblinks", "5");
				ringEnabled = prefs.getBoolean("ring", true);
				vibrateEnabled = prefs.getBoolean("vibrate", true);
				silentEnabled = prefs.getBoolean("silent", true);
				flashType = prefs.getString("flashtype", "1");
				// A non-numeric string throws here and the catch skips the rest, leaving
				// audioManager null, so a later ringing event fails inside its own catch and no
				// flash is shown.
				blinkIntervalMs = Long.parseLong(blinkTime);
				blinkTotal = Integer.parseInt(blinkCount);
				audioManager = (AudioManager) context
						.getSystemService(context.AUDIO_SERVICE);
			} catch (Exception ex) {
			}

			// A new listener is added on every broadcast, and each one uses this receiver's
			// fields; it removes itself once the call state is idle.
			CallStateListener customPhoneListener = new CallStateListener(context);
			TelephonyManager telephonyManager = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(customPhoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception ex) {
		}

	}

	/**
	 * Without a flash unit, an error dialog with a no-op OK button is shown instead of blinking.
	 */
	public void triggerFlash() {
		try {
			hasFlash = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);

			if (!hasFlash) {
				AlertDialog alert = new AlertDialog.Builder(context).create();
				alert.setTitle("Error");
				alert.setMessage("Sorry, your device doesn't support flash light!");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			} else {
				openCamera();
				startBlinking();
			}
		} catch (Exception ex) {
		}
	}

	private Camera camera;
	Camera.Parameters cameraParams;
	private boolean torchOn, hasFlash;

	/**
	 * Opens the camera only once; on failure camera stays null and the torch methods return early.
	 */
	private void openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				cameraParams = camera.getParameters();
			} catch (Exception e) {
				Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
			}
		}
	}

	private void torchOn() {
		try {
			// Returning when the torch is already lit or no camera is open makes a repeated call
			// do nothing.
			if (torchOn) {
				return;
			}
			if (camera == null || cameraParams == null) {
				return;
			}
			cameraParams = camera.getParameters();
			if (flashType.equals("2")) {
				cameraParams
						.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
			} else if (flashType.equals("3")) {
				cameraParams
						.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				cameraParams
						.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(cameraParams);
			camera.startPreview();
			torchOn = true;
		} catch (Exception ex) {
		}
	}

	private void torchOff() {
		try {
			if (!torchOn) {
				return;
			}
			if (camera == null || cameraParams == null) {
				return;
			}
			cameraParams = camera.getParameters();
			cameraParams
					.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParams);
			// Preview stops together with the off mode; if any step throws, torchOn keeps its old
			// value.
			camera.stopPreview();
			torchOn = false;
		} catch (Exception ex) {
		}
	}

	private Handler handler = new Handler();
	private boolean blinking = false;
	private boolean enabledFlag = true;
	private boolean readyFlag = true;

	int blinkCounter = 0;

	/**
	 * Each run counts one step, then toggles the torch and reposts itself. Example with 5 blinks
	 * at 200 ms: runs 1 to 9 toggle on, off, on and so on, giving five on-phases, and run 10,
	 * about 1800 ms after the start, releases the camera and stops.
	 */
	private final Runnable blinkRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				blinkCounter++;
			} catch (Exception ex) {
			}
			// blinking is set only by startBlinking and cleared when the count completes, so a run
			// still queued after that does nothing.
			if (blinking) {
				if (blinkCounter >= blinkTotal * 2) {
					try {
						// Releasing the camera here lets the next ringing event open it again.
						handler.removeCallbacks(blinkRunnable);
						camera.release();
						camera = null;
					} catch (Exception ex) {
					}
					blinking = false;
					return;

				}
				if (torchOn) {
					torchOff();

				} else {
					torchOn();

				}

				try {
					handler.postDelayed(blinkRunnable, blinkIntervalMs);
				} catch (Exception ex) {
				}

			}
		}
	};

	private void startBlinking() {
		try {
			blinking = true;
			// Posting rather than calling directly runs the first toggle through the handler, with
			// no delay.
			handler.post(blinkRunnable);
		} catch (Exception ex) {
		}
	}

	public class CallStateListener extends PhoneStateListener {
		private Context context;

		public CallStateListener(Context context) {
			Log.i("CallRecorder", "PhoneListener constructor");
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String number) {
			switch (state) {
			// Besides unregistering, idle cancels any pending blink and frees the camera so it can
			// be opened again.
			case TelephonyManager.CALL_STATE_IDLE:
				((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
						.listen(this, PhoneStateListener.LISTEN_NONE);
				try {
					handler.removeCallbacks(blinkRunnable);
					if (camera != null) {
						camera.release();
						camera = null;
					}
				} catch (Exception e) {
					// If the first release threw, a second release is tried and its failure
					// ignored.
					try {
						camera.release();
					} catch (Exception ex) {
					}
				}
				break;
			// The ringer modes are mutually exclusive, so at most one of these checks calls
			// triggerFlash per ringing event, each gated by its own preference.
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					if (callFlashEnabled) {
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
								&& (silentEnabled)) {
							triggerFlash();
						}
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
								&& (vibrateEnabled)) {
							triggerFlash();
						}
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
								&& (ringEnabled)) {
							triggerFlash();
						}
					}
				} catch (Exception ex) {
				}
				break;
			// Answering the call stops blinking the same way idle does, but the listener stays
			// registered until the state returns to idle.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					handler.removeCallbacks(blinkRunnable);
					if (camera != null) {
						camera.release();
						camera = null;
					}
				} catch (Exception e) {
					try {
						camera.release();
					} catch (Exception ex) {
					}
				}
				break;
			}
		}

	}
}
