package com.mitavik.mobile.stubs.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/**
 * Stands in for the camera device (android.hardware.Camera): after show(image) there is one back
 * camera, its sensor mounted at 90 degrees as on phones and with no flash unit, whose preview
 * films the image: NV21 frames of its size, about ten a second, delivered on the looper of the
 * thread that opened it.
 */
@Implements(Camera.class)
public class ShadowImageCamera extends ShadowCamera {
    private static final int SENSOR_ORIENTATION = 90;
    private static final long FRAME_INTERVAL_MS = 100;
    private static byte[] frame;
    private static int frameWidth, frameHeight;

    private Handler handler;
    private Thread sensor;

    /** Installs the camera; the image shows upright on a portrait screen. */
    public static void show(File image) {
        Bitmap upright = BitmapFactory.decodeFile(image.getPath());
        Matrix toSensor = new Matrix();
        toSensor.postRotate(-SENSOR_ORIENTATION);
        Bitmap sensorImage = Bitmap.createBitmap(upright, 0, 0, upright.getWidth() & ~1, upright.getHeight() & ~1, toSensor, false);
        frameWidth = sensorImage.getWidth();
        frameHeight = sensorImage.getHeight();
        frame = nv21(sensorImage);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = SENSOR_ORIENTATION;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Resetter
    public static void reset() {
        frame = null;
        ShadowCamera.clearCameraInfo();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", frameWidth + "x" + frameHeight);
        parameters.setPreviewSize(frameWidth, frameHeight);
        parameters.remove("flash-mode-values");
        camera.setParameters(parameters);
        ((ShadowImageCamera) org.robolectric.shadow.api.Shadow.extract(camera)).handler = new Handler(Looper.myLooper());
        return camera;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        sensor = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    handler.post(() -> {
                        // Frames are always the NV21 image in the size fixed by show, whatever
                        // preview format or size the caller sets later. A real camera delivers
                        // frames in the format and size it was set to.
                        if (isPreviewing()) invokePreviewCallback(frame.clone());
                    });
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            } catch (InterruptedException ignored) {
                // The preview stopped.
            }
        });
        sensor.start();
    }

    @Override
    @Implementation
    protected void stopPreview() {
        if (sensor != null) sensor.interrupt();
        sensor = null;
        super.stopPreview();
    }

    @Override
    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }

    /** ITU-R BT.601: the Y plane, then V and U interleaved per 2x2 block. */
    private static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    nv21[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
