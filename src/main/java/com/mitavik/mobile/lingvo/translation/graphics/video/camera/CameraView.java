/*
 * Camera preview surface whose measured size follows the preview's aspect ratio for the current
 * screen rotation. onMeasure reads the preview size through getCameraSize and fills the spec
 * limits through calculateSize. It then stretches one side to match the ratio and records scale
 * from the final width.
 */
package com.mitavik.mobile.lingvo.translation.graphics.video.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceView;

class CameraView extends SurfaceView {
    private Activity activity;
    /**
     * Measured width divided by camera width; it stays 1.0 until the first measure with an open
     * camera.
     */
    private float scale = 1.0f;
    private AttachedCamera camera;

    public CameraView(Activity activity, AttachedCamera camera) {
        super(activity);
        this.activity = activity;
        this.camera = camera;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A camera released while the screen is paused has no preview size: the last size stays.
        if (camera.camera == null) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }
        final Size cameraSize = getCameraSize();
        // Height over width; a 640x480 preview on a display at rotation 90 gives 480/640 = 0.75.
        final double aspectRatio = (double) cameraSize.getHeight() / cameraSize.getWidth();

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = calculateSize(heightMode,
                MeasureSpec.getSize(heightMeasureSpec),
                cameraSize.getHeight());

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = calculateSize(widthMode,
                MeasureSpec.getSize(widthMeasureSpec),
                cameraSize.getWidth());

        // For example, width EXACTLY 1280 with height AT_MOST 720 gives a desired 960, above 720,
        // so the height grows to 960. Width AT_MOST 800 with height EXACTLY 720 gives a desired
        // 600, below 720, so the width becomes 720 / 0.75 = 960.
        final int desiredHeightSize = (int) (widthSize * aspectRatio);
        if (desiredHeightSize > heightSize) {
            // Extend size to meet aspect ratio
            if (heightMode != MeasureSpec.EXACTLY) {
                heightSize = desiredHeightSize;
            }
        } else if (desiredHeightSize < heightSize) {
            // Extend size to meet aspect ratio
            if (widthMode != MeasureSpec.EXACTLY) {
                widthSize = (int) (heightSize / aspectRatio);
            }
        }

        // In the first example, 1280 / 640 gives a scale of 2.0.
        scale = (float) widthSize / cameraSize.getWidth();
        setMeasuredDimension(widthSize, heightSize);
    }

    private Size getCameraSize() {
        final Camera.Parameters cameraParameters = camera.getParameters();
        final Camera.Size previewSize = cameraParameters.getPreviewSize();
        final int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // At rotation 0 or 180 the preview's width and height are swapped, treating the screen as
        // portrait.
        return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180
                ? new Size(previewSize.height, previewSize.width)
                : new Size(previewSize.width, previewSize.height);
    }

    /**
     * UNSPECIFIED takes the camera's own dimension; EXACTLY and AT_MOST both take the spec size as
     * it is.
     */
    private int calculateSize(int mode, int measureSize, int size) {
        final int resultSize;
        if (mode == MeasureSpec.UNSPECIFIED) {
            resultSize = size;
        } else {
            resultSize = measureSize;
        }
        return resultSize;
    }

    private final class Size {
        private final int width;
        private final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        int getHeight() {
            return height;
        }

        int getWidth() {
            return width;
        }
    }
}
