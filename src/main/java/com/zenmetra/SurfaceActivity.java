/*
 * Activity that shows the camera preview on a full-screen SurfaceView and toggles the flash with
 * one button. It checks for a flash first and closes through a dialog when there is none.
 * Otherwise the camera is opened in onResume and released in onPause, and the surface callback
 * attaches the preview once the surface exists. flashOn is static, so it survives the activity
 * being recreated, and onResume reapplies it to the newly opened camera.
 */
package com.zenmetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class SurfaceActivity extends Activity {

	Camera.Parameters cameraParams;
	private Camera camera;
	private boolean hasFlash;
	/**
	 * Static, so every instance shares it and the value lasts across recreations of this activity
	 * within the process.
	 */
	static boolean flashOn;
	SurfaceHolder surfaceHolder;
	SurfaceView surfaceView;
	ImageButton flashButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);

		surfaceView = (SurfaceView) findViewById(R.id.surface);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		// Older platform versions need the push-buffers type on a surface used for camera preview.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Fixes the surface to the display's full width and height.
		surfaceHolder.setFixedSize(getWindow().getWindowManager()
				.getDefaultDisplay().getWidth(), getWindow().getWindowManager()
				.getDefaultDisplay().getHeight());

		flashButton = (ImageButton) findViewById(R.id.btnFlash);

		hasFlash = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		if (!hasFlash) {
			// device doesn't support flash
			AlertDialog alert = new AlertDialog.Builder(SurfaceActivity.this)
					.create();
			alert.setTitle("Error");
			alert.setMessage("Sorry, your device doesn't support flash light!");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					finish();
				}
			});
			alert.show();
			// Returning here skips the button wiring, so without a flash the button has no
			// listener.
			return;
		}
		updateFlashIcon();

		flashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flashOn)
					turnFlashOff();
				else
					turnFlashOn();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Camera.open returns null when there is no back-facing camera, which the check below
		// handles.
		camera = Camera.open();
		if (camera != null) {
			cameraParams = camera.getParameters();
			// Reapplies a flash state kept from before the pause to the new camera.
			if (flashOn) {
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				camera.setParameters(cameraParams);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// free the camera so it can be opened again on resume
		if (camera != null) {
			// Releasing here lets onResume open the camera again. Setting the field to null makes
			// the flash toggles return early while paused.
			camera.release();
			camera = null;
		}

	}

	private void turnFlashOn() {
		if (!flashOn) {
			// Taps before the camera is open, or after it is released, do nothing.
			if (camera == null || cameraParams == null) {
				return;
			}

			cameraParams = camera.getParameters();
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			camera.setParameters(cameraParams);
			flashOn = true;
			// toggle flash button images
			updateFlashIcon();
		}

	}

	private void turnFlashOff() {
		if (flashOn) {
			if (camera == null || cameraParams == null) {
				return;
			}

			cameraParams = camera.getParameters();
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParams);
			flashOn = false;
			// toggle flash button images
			updateFlashIcon();
		}
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				// Uses the camera opened in onResume. Any Throwable, including a null camera, is
				// logged and shown as a toast.
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();

			} catch (Throwable ex) {
				Log.e("-surfaceCallback", "dfghh", ex);
				Toast.makeText(SurfaceActivity.this, ex.getMessage(),
						Toast.LENGTH_LONG).show();

			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {

		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {

		}
	};

	private void updateFlashIcon() {

		if (flashOn) {
			flashButton.setImageResource(R.drawable.flashon);

		} else {
			flashButton.setImageResource(R.drawable.flashoff);
		}
	}

}
