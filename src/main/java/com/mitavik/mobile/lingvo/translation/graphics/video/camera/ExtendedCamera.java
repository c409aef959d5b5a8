package com.mitavik.mobile.lingvo.translation.graphics.video.camera;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * A wrapper around {@link android.hardware.Camera} that handles opening,
 * preview, focus, flash and frame capture. Most of the utilities are
 * thin wrappers over Android SDK methods.
 */
abstract class ExtendedCamera {

    private final int OPTIMAL_CAMERA_SIZE = 720; // px
    Camera camera = null;
    final Camera.PreviewCallback frameCallbackProxy =
            new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (frameCallback == null) {
                        return;
                    }
                    frameCallback.onPreviewFrame(data, camera);
                }
            };
    private FlashCallback flashCallback = null;
    private boolean flashIsOn = false;
    private int number;
    private Camera.PreviewCallback frameCallback = null;
    private Integer orientation = null;
    private boolean previewIsWorking = false;

    /**
     * Selects the first back-facing camera, or camera 0 if none is found.
     */
    ExtendedCamera() {
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                number = i;
                return;
            }
        }
        number = 0;
    }

    /**
     * A common focus method to set a focus after touching on surface.
     * Before call ensure the preview is working,else nothing happen.
     *
     * @param callback called on completion focus.
     */
    void autoFocus(Camera.AutoFocusCallback callback) {
        // Called before startPreview or after stopPreview, this returns silently and the callback
        // is never invoked.
        if (!previewIsWorking) {
            return;
        }
        camera.autoFocus(callback);
    }

    /**
     * A common focus method to set a focus after touching on surface.
     * Before call ensure the preview is working,else nothing happen.
     */
    void autoFocus() {
        autoFocus(null);
    }

    /** Every preview frame goes to the callback from now on; null stops it. */
    void setFrameCallback(Camera.PreviewCallback callback) {
        frameCallback = callback;
    }

    /** Clockwise rotation of the frames to upright, as on the display; null while stopped. */
    Integer getOrientation() {
        return orientation;
    }

    Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    /**
     * Chooses the largest supported preview size and applies it.
     *
     * @param additionalSize use true to allow sizes with both dimensions above
     *                       the optimal camera size; use false to skip such sizes.
     */
    void setTheBestCameraSizeForRecognition(boolean additionalSize) {
        Camera.Parameters params = camera.getParameters();
        int maxPreviewSize = 0;
        Camera.Size maxSize = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // A size is skipped only when both sides exceed 720. For example, 1280x720 is kept and
            // 1280x960 is skipped when additionalSize is false.
            if (!additionalSize && (size.width > OPTIMAL_CAMERA_SIZE &&
                    size.height > OPTIMAL_CAMERA_SIZE)) {
                continue;
            }
            // The comparison is strict, so of two sizes with equal area the later one in the list
            // wins.
            if (maxSize != null && size.width * size.height < maxPreviewSize) {
                continue;
            }
            maxPreviewSize = size.width * size.height;
            maxSize = size;
        }
        params.setPreviewSize(maxSize.width, maxSize.height);
        camera.setParameters(params);
    }

    /**
     * Sets the first supported focus mode of auto, macro and fixed.
     */
    void setTheBestFocusModeForRecognition() {
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes == null) {
            return;
        }
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }
        // If none of auto, macro or fixed is supported, the current mode is written back
        // unchanged. A null list returns before any write.
        camera.setParameters(params);
    }

    /**
     * Turns the flash off, if supported, and notifies the flash callback.
     */
    void turnFlashOff() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> flashes =
                params.getSupportedFlashModes(); // support not on all devices
        if (flashes != null && flashes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        }
        // flashIsOn is cleared and the callback notified even when FLASH_MODE_OFF is unsupported.
        // The callback then gets whatever mode the parameters report.
        flashIsOn = false;
        if (flashCallback != null) {
            flashCallback.onFlashChange(params.getFlashMode());
        }
    }

    /**
     * Turn on a best supported flash.
     */
    void turnOnMaxFlash() {
        Camera.Parameters params = camera.getParameters();
        List<String> flashes =
                params.getSupportedFlashModes(); // support not on all devices
        if (flashes == null) {
            return;
        }
        // Preference order is torch, on, auto, red-eye. If none matches, the mode stays as it was
        // but flashIsOn still becomes true.
        if (flashes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else if (flashes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else if (flashes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        } else if (flashes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
        }
        camera.setParameters(params);
        flashIsOn = true;
        if (flashCallback != null) {
            flashCallback.onFlashChange(params.getFlashMode());
        }
    }

    void initiatePreview(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    void start(int rotation) {
        // A second start keeps the open camera and its orientation, so a new rotation applies only
        // after stop().
        if (camera != null) {// avoid creating many objects
            return;
        }
        camera = Camera.open(number);
        calculateOrientation(rotation);
        camera.setDisplayOrientation(orientation);
    }

    void stop() {
        orientation = null; // avoid leaks
        if (camera == null) {
            return;
        }
        // Preview is stopped and callbacks detached before release, and camera is nulled so
        // start() can reopen.
        stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Safely stops camera preview and detach all {@link android.hardware.Camera.PreviewCallback} from it.
     */
    void stopPreview() {
        if (!previewIsWorking) {
            return;
        }
        if (camera != null) { // avoid leaks
            // The callback is detached before stopPreview so no frame reaches the proxy after
            // preview stops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewIsWorking = false;
    }

    void startPreview() {
        camera.startPreview();
        // The subclass installs the frame callback after preview starts. previewIsWorking is set
        // last, so autoFocus stays ignored until both steps are done.
        setFrameCallbackProxy();// the placeholder for your realization,if you need
        previewIsWorking = true;
    }

    protected abstract void setFrameCallbackProxy();

    private void calculateOrientation(int rotation) {
        Camera.CameraInfo info = getInfo();
        int degrees = 0;
        // Rotation values other than the four Surface constants leave degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor 270 and ROTATION_90 give (270+90)%360=0, then
            // (360-0)%360=0. The second step reverses the direction because the front image is
            // mirrored.
            orientation = (info.orientation + degrees) % 360;
            orientation = (360 - orientation) % 360; // compensate the mirror
        } else { // back-facing
            // Back camera example: sensor 90 and ROTATION_270 give (90-270+360)%360=180. Adding
            // 360 keeps the value from going negative before the modulo.
            orientation = (info.orientation - degrees + 360) % 360;
        }
    }

    private Camera.CameraInfo getInfo() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(number, info);
        return info;
    }

    public interface FlashCallback {
        void onFlashChange(String mode);
    }
}
