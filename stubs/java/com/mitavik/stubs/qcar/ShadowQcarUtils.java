// Stand-in for the QCAR camera natives of com.mitavik.mobile.qcar.QcarUtils (libImageTargetsNative):
// a camera without flash and without focus control whose frames come from an image file (the
// system property "qcar.frame.image", or setFrameImage), handed back as RGB_565 through the
// class's own processCameraImage upcall.
package com.mitavik.stubs.qcar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Keeps the frame image, the camera flag and the orientation in static fields shared by every
 * instance, so tests can call setFrameImage and isCameraRunning without an instance. startCamera
 * sets the flag, and stopCamera and deinitApplicationNative clear it. requireNewFrame prefers
 * setFrameImage over the system property and reads the file anew on each call. It returns with no
 * frame when the file cannot be opened or decoded.
 */
@Implements(className = "com.mitavik.mobile.qcar.QcarUtils", isInAndroidSdk = false)
public class ShadowQcarUtils {
    private static File frameImage;
    private static boolean cameraRunning;
    private static boolean portrait;

    @RealObject
    private Object realObject;

    public static void setFrameImage(File image) {
        frameImage = image;
    }

    public static boolean isCameraRunning() {
        return cameraRunning;
    }

    @Implementation
    protected boolean activateFlash(boolean flash) {
        return false;
    }

    @Implementation
    protected boolean autofocus() {
        return false;
    }

    @Implementation
    protected boolean setFocusMode(int mode) {
        return false;
    }

    @Implementation
    protected void initApplicationNative(int width, int height) {
    }

    @Implementation
    protected void onQCARInitializedNative() {
    }

    @Implementation
    protected void deinitApplicationNative() {
        cameraRunning = false;
    }

    @Implementation
    protected void setActivityPortraitMode(boolean isPortrait) {
        portrait = isPortrait;
    }

    @Implementation
    protected void setProjectionMatrix() {
    }

    @Implementation
    protected void switchDatasetAsap() {
    }

    @Implementation
    protected void startCamera(int camera) {
        cameraRunning = true;
    }

    @Implementation
    protected void stopCamera() {
        cameraRunning = false;
    }

    /**
     * Delivers one frame of the image (turned upright for a portrait screen, as the camera sensor
     * is landscape) when the camera runs and an image is set.
     */
    @Implementation
    protected void requireNewFrame() {
        File image = frameImage;
        if (image == null && System.getProperty("qcar.frame.image") != null) {
            image = new File(System.getProperty("qcar.frame.image"));
        }
        if (!cameraRunning || image == null) {
            return;
        }
        Bitmap bitmap;
        try (InputStream input = new FileInputStream(image)) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        if (portrait) {
            Matrix rotation = new Matrix();
            rotation.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        }
        Bitmap frame = bitmap.copy(Bitmap.Config.RGB_565, false);
        ByteBuffer buffer = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(buffer);
        ReflectionHelpers.callInstanceMethod(realObject, "processCameraImage",
                ReflectionHelpers.ClassParameter.from(byte[].class, buffer.array()),
                ReflectionHelpers.ClassParameter.from(int.class, frame.getWidth()),
                ReflectionHelpers.ClassParameter.from(int.class, frame.getHeight()));
    }
}
