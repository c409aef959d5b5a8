package com.mitavik.mobile.lingvo.translation.graphics.video.camera;

import android.app.Activity;
import android.graphics.Rect;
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
	/** The preview's surface exists and has its size: a resumed camera can show on it at once. */
	private boolean surfaceIsReady;
	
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

	/** Every preview frame (NV21, as the sensor sees it) goes to the callback. */
	public void setFrameCallback(Camera.PreviewCallback callback) {
		attachedCamera.setFrameCallback(callback);
	}

	public Camera.Size getPreviewSize() {
		return attachedCamera.getParameters().getPreviewSize();
	}

	/** The clockwise rotation that turns a preview frame upright on this screen. */
	public int getFrameOrientation() {
		return attachedCamera.getOrientation();
	}

	/** Where the preview lies in the layout. */
	public Rect getPreviewBounds() {
		return new Rect(preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom());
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
		// The surface outlives a pause that leaves the screen visible, so no new surface event comes.
		if (surfaceIsReady) startPreview(preview.getHolder());
	}

	private void centerPreview() {
		ConstraintSet set = new ConstraintSet();
		set.clone(layout);
		set.centerHorizontally(preview.getId(), layout.getId());
		set.centerVertically(preview.getId(), layout.getId());
		set.applyTo(layout);
	}

	/** Starts the preview on the surface, which has a size by now. */
	private void startPreview(SurfaceHolder holder) {
		// stop preview before making changes
		attachedCamera.stopPreview();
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

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceIsReady = false;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (holder.getSurface() == null)
				return;
			holder.setFixedSize(width, height);
			surfaceIsReady = true;
			startPreview(holder);
		}
	};
}
