package com.mitavik.mobile.lingvo.translation.graphics.video.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import android.view.SurfaceHolder;

import com.mitavik.mobile.lingvo.log.Logger;

import java.io.IOException;

/**
 * Owns the preview view inside the given layout and passes lifecycle and control calls to a single
 * AttachedCamera.
 */
public class CameraManager {
	private final String TAG = "CameraManager";
	private final AttachedCamera attachedCamera = new AttachedCamera();
	private ConstraintLayout layout;
	private CameraView preview;
	private Activity activity;
	
	public CameraManager(Activity activity, ConstraintLayout layout) {
		this.activity = activity;
		this.layout = layout;
		preview = new CameraView(activity, attachedCamera);
		preview.getHolder().addCallback(surfaceCallback);
		// Index 0 places the preview behind the layout's other children. The generated id is
		// needed by the ConstraintSet in centerPreview.
		layout.addView(preview, 0);
		preview.setId(ViewCompat.generateViewId());
		centerPreview();
	}

	/** True when the device has a camera this manager can open. */
	public static boolean deviceHasCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

	public void autofocus(Camera.AutoFocusCallback callback) {
		attachedCamera.autoFocus(callback);
	}
	
	public void changeFlashStatus(boolean isFlashOn) {
		if (isFlashOn)
			attachedCamera.turnOnMaxFlash();
		else
			attachedCamera.turnFlashOff();
	}

	/**
	 * Preview and activity are cleared here, so pause and resume must not be called after destroy.
	 */
	public void destroy() {
		layout.removeView(preview);
		preview = null;
		activity = null;
	}

	public Bitmap getSurfaceImage() {
		return attachedCamera.getLastFrame();
	}
	
	public void pause() {
		attachedCamera.stop();
		preview.setKeepScreenOn(false);
	}
	
	public void resume() {
		// The current display rotation is passed on so the camera can match the screen
		// orientation.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		attachedCamera.start(rotation);
		preview.setKeepScreenOn(true);
	}

	private void centerPreview() {
		ConstraintSet set = new ConstraintSet();
		set.clone(layout);
		set.centerHorizontally(preview.getId(), layout.getId());
		set.centerVertically(preview.getId(), layout.getId());
		set.applyTo(layout);
	}

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (holder.getSurface() == null)
				return;
			// stop preview before making changes
			attachedCamera.stopPreview();
			// set preview size and make any resize, rotate or reformatting changes here
			// start preview with new settings
			holder.setFixedSize(width, height);
			try {
				// Size and focus mode are set while the preview is stopped. Autofocus is requested
				// only after the preview is running.
				attachedCamera.initiatePreview(holder);
				attachedCamera.setTheBestCameraSizeForRecognition(false);
				attachedCamera.setTheBestFocusModeForRecognition();
				attachedCamera.startPreview();
				attachedCamera.autoFocus();

			} catch (IOException e) {
				// An IOException is only logged, and the preview stays stopped.
				Logger.e(TAG, "IOException", e);
			}
		}
	};
}
