/*
 * Runs as a started service that makes the camera flash react to sound. onStartCommand opens the
 * camera, creates the audio meter and a dim-screen wake lock, then startMonitoring begins
 * recording and schedules monitorRunnable. That runnable polls the amplitude every 300 ms and
 * flips the torch whenever the reading exceeds the threshold. The camera, its parameters and the
 * torch flag are shared by these callbacks. onDestroy announces that the light is off and tears
 * everything down through stopMonitoring.
 */
package com.zenmetra;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class FlashLightService extends Service implements SurfaceHolder.Callback {

	/**
	 * Filled by openCamera; the torch methods return early while it or camera is null, so a failed
	 * open leaves the torch unchanged.
	 */
	Camera.Parameters cameraParams;
	private Camera camera;
	SurfaceHolder holder;

	private AudioLevelMeter soundMeter;
	private boolean monitoring = false;
	int mode = 1;

	private Handler handler = new Handler();
	private PowerManager.WakeLock wakeLock;

	@SuppressLint("Wakelock")
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Toast toast = Toast.makeText(FlashLightService.this,
                "Flash Light is OFF", Toast.LENGTH_LONG);
        View view = toast.getView();
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextSize(25);
        text.setTextColor(Color.parseColor("#ffffff"));
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablePadding(16);
        view.setBackgroundColor(Color.parseColor("#fb042d"));
        toast.show();
		
		// The camera is released here first, so stopMonitoring later finds it null and skips its
		// own release.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		// If the service is destroyed before onStartCommand ran, wakeLock and soundMeter are still
		// null; stopMonitoring's internal catch absorbs that, and this outer one covers anything
		// left.
		try {
		stopMonitoring();
		} catch (Exception ex) {
			
		}
		super.onDestroy();
	}

	@SuppressLint("InvalidWakeLockTag")
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// openCamera does nothing once camera is set, so the second call further down only retries
		// after a failed open.
		try {
			openCamera();
		} catch (Exception e) {

		}
		Toast toast = Toast.makeText(FlashLightService.this,
                "Flash Light is ON", Toast.LENGTH_LONG);
        View view = toast.getView();
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextSize(25);
        text.setTextColor(Color.parseColor("#ffffff"));
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablePadding(16);
        view.setBackgroundColor(Color.parseColor("#fb042d"));
        toast.show();

		hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		soundMeter = new AudioLevelMeter();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The dim-screen lock is acquired with no timeout in startMonitoring and held until
		// stopMonitoring releases it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"NoiseAlert");

		openCamera();

		startMonitoring();

		setThreshold();

		// monitoring is still false here on a first start, so startMonitoring runs again; it
		// replaces the pending poll rather than adding a second.
		if (!monitoring) {
			monitoring = true;
			startMonitoring();
		}

		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	private Runnable startRunnable = new Runnable() {

		@Override
		public void run() {
			startMonitoring();
		}
	};
	private int threshold;

	/**
	 * Clearing any queued monitorRunnable before posting keeps at most one poll pending, however
	 * often this is called.
	 */
	private void startMonitoring() {

		soundMeter.startRecording();
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		handler.removeCallbacks(monitorRunnable);
		handler.postDelayed(monitorRunnable, 300);
	}

	/**
	 * All steps share one try, so an early failure such as a null wakeLock skips the rest of the
	 * cleanup; resetting monitoring lets a later start poll again.
	 */
	private void stopMonitoring() {

		try {
		Log.i("Noise", "==== Stop Noise Monitoring===");
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		handler.removeCallbacks(startRunnable);
		handler.removeCallbacks(monitorRunnable);
		soundMeter.stopRecording();
		updateStatus("stopped...", 0);
		monitoring = false;
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}catch(Exception e){
	}
	}

	private Runnable monitorRunnable = new Runnable() {

		@Override
		public void run() {
			// Example: a clap read as 20 exceeds 8 and turns the torch on; a loud reading on the
			// next tick 300 ms later turns it off again, so a sustained sound makes the light
			// flash.
			double amp = soundMeter.getAmplitude();

			updateStatus("Monitoring Voice...", amp);

			if ((amp > threshold)) {

				toggleTorch();
			}

			// The runnable reschedules itself, so polling continues until stopMonitoring removes
			// it from the handler.
			handler.postDelayed(monitorRunnable, 300);
		}
	};

	private void updateStatus(String status, double amp) {
	}

	private void setThreshold() {
		// Fixed value compared against AudioLevelMeter.getAmplitude readings; a lower number makes
		// the light react to quieter sounds.
		threshold = 8;

	}

	private boolean torchOn = false, hasFlash;

	private void toggleTorch() {

		if (torchOn) {
			turnTorchOff();
		} else {
			turnTorchOn();
		}
	}

	private void turnTorchOn() {
		if (torchOn) {
			return;
		}

		// Without an opened camera nothing happens and torchOn stays false, so the next loud
		// reading tries again.
		if (camera == null || cameraParams == null) {
			return;
		}
		// Parameters are read fresh before the flash mode is changed, rather than reusing the
		// cached object.
		cameraParams = camera.getParameters();
		cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(cameraParams);
		// Preview is started together with torch mode and stopped again in turnTorchOff.
		camera.startPreview();
		torchOn = true;
	}

	private void turnTorchOff() {
		if (!torchOn) {
			return;
		}
		if (camera == null || cameraParams == null) {
			return;
		}
		// A failure to set the off mode is ignored; preview still stops and the flag still clears.
		try {
			cameraParams = camera.getParameters();
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParams);
		} catch (Exception e) {

		}
		camera.stopPreview();
		torchOn = false;
	}

	private void openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				cameraParams = camera.getParameters();

			} catch (RuntimeException e) {
				Log.e("Camera Error.", e.getMessage());
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Binds the preview to the given surface; camera must already be open, and an IOException is
	 * only logged.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		try {
			Log.i("SurfaceHolder", "setting preview");
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops preview and drops the stored holder; like surfaceCreated, it needs an open camera.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.i("SurfaceHolder", "stopping preview");
		camera.stopPreview();
		this.holder = null;
	}

}
