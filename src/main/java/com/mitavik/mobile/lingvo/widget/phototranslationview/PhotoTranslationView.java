/*
 * Draws the captured photo, fitted and rotated into the view, with a box around each recognized
 * word, and turns taps into word selections. refreshPhoto loads capture.jpg from the temp photo
 * folder as a background task and posts the Preview back to onPreviewLoaded, which reports through
 * the LoadImageCallback. putRects supplies the word boxes in photo pixels. onDraw and emulateClick
 * both go through mapToView and updateMatrix, so drawing and hit testing use the same
 * photo-to-view mapping.
 */
package com.mitavik.mobile.lingvo.widget.phototranslationview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.utils.PathUtils;
import com.mitavik.mobile.lingvo.utils.Preview;
import com.mitavik.mobile.lingvo.translation.graphics.images.SerializableRect;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The photo page: shows the captured photo (fitted, rotated) with its recognized words; a tap
 * selects the word under the finger, or the nearest one.
 */
public class PhotoTranslationView extends View {
    public interface OnWordSelectListener {
        void onWordSelected(String word);
    }

    private static final String CAPTURE_JPG = "capture.jpg";
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint wordPaint = new Paint();
    /**
     * selectionPaint keeps the default fill style, so the selected word is filled while the others
     * are only outlined.
     */
    private final Paint selectionPaint = new Paint();
    private final Matrix matrix = new Matrix();
    /**
     * Word boxes in photo pixels, each mapped to its word.
     */
    private final Map<SerializableRect, String> rects = new HashMap<>();
    private Preview preview;
    private float rotation;
    /**
     * Pixels at the right edge left free; the photo is fitted into the width to the left of them.
     */
    private int imageViewOffset;
    private boolean imageTouchable;
    private boolean imageLoaded;
    private boolean rectsLoaded;
    private SerializableRect selectedRect;
    private RecognitionContext.LoadImageCallback loadImageCallback;
    private OnWordSelectListener listener;

    public PhotoTranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setStyle(Paint.Style.STROKE);
        wordPaint.setColor(0x8000A0FF);
        selectionPaint.setColor(0x6000A0FF);
    }

    public void setLoadImageCallback(RecognitionContext.LoadImageCallback callback) {
        loadImageCallback = callback;
    }

    public void setListener(OnWordSelectListener listener) {
        this.listener = listener;
    }

    public void setImageViewOffset(int offset) {
        imageViewOffset = offset;
        invalidate();
    }

    public void setImageTouchable(boolean touchable) {
        imageTouchable = touchable;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public boolean isRectsLoaded() {
        return rectsLoaded;
    }

    public void setImageRotation(float rotation) {
        this.rotation = rotation;
        // The angle is also passed on to RecognitionContext before the redraw.
        RecognitionContext.setRotationPreview(rotation);
        invalidate();
    }

    /**
     * Loads the photo again; clearCache also drops its rotation.
     */
    public void refreshPhoto(boolean clearCache) {
        if (clearCache) {
            setImageRotation(0);
        }
        imageLoaded = false;
        final File file = new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_JPG);
        // Before layout the size is 0; the minimum of 1 keeps the loader's target size positive.
        final int width = Math.max(getWidth(), 1);
        final int height = Math.max(getHeight(), 1);
        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @Override
            public void run() {
                Preview loaded = null;
                // A missing file or a failed load leaves the result null, which onPreviewLoaded
                // reports as an error.
                if (file.exists()) {
                    try {
                        loaded = RecognitionContext.loadPreview(file, width, height);
                    } catch (IOException e) {
                        Logger.w("PhotoTranslationView", "Photo not loaded: " + e);
                    }
                }
                final Preview result = loaded;
                // post hands the result back to the UI thread, where the view's fields are
                // touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onPreviewLoaded(result);
                    }
                });
            }
        });
    }

    public void clearRects() {
        rects.clear();
        selectedRect = null;
        rectsLoaded = false;
        invalidate();
    }

    public void clearImage() {
        preview = null;
        imageLoaded = false;
        clearRects();
    }

    public void putRects(HashMap<SerializableRect, String> words) {
        rects.clear();
        rects.putAll(words);
        selectedRect = null;
        rectsLoaded = true;
        // Receiving boxes also enables taps, even if setImageTouchable(false) was called before.
        imageTouchable = true;
        invalidate();
    }

    /**
     * Selects the word at the view point, or the word nearest to it.
     */
    public void emulateClick(int x, int y) {
        SerializableRect nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        RectF viewRect = new RectF();
        for (SerializableRect rect : rects.keySet()) {
            mapToView(rect, viewRect);
            // dx and dy are the gaps from the point to the box, zero inside it; squaring skips a
            // square root. Example: box 100..200 wide, x 250, y inside gives distance 2500.
            float dx = Math.max(0, Math.max(viewRect.left - x, x - viewRect.right));
            float dy = Math.max(0, Math.max(viewRect.top - y, y - viewRect.bottom));
            float distance = dx * dx + dy * dy;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = rect;
            }
        }
        // No boxes means no selection and no callback.
        if (nearest == null) {
            return;
        }
        selectedRect = nearest;
        invalidate();
        if (listener != null) {
            listener.onWordSelected(rects.get(nearest));
        }
    }

    /**
     * The last photo is shown again as soon as the view has a size.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only when nothing is shown yet, so a resize with a photo present does not reload it.
        if (preview == null && width > 0 && height > 0) {
            refreshPhoto(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!imageTouchable) {
            // Returning false leaves the touch to the views below.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            emulateClick((int) event.getX(), (int) event.getY());
        }
        // Consuming ACTION_DOWN is what makes ACTION_UP arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (preview == null) {
            return;
        }
        // Rebuilt on each draw since size, offset and rotation can change between draws.
        updateMatrix();
        canvas.drawBitmap(preview.bitmap, matrix, bitmapPaint);
        RectF viewRect = new RectF();
        for (SerializableRect rect : rects.keySet()) {
            mapToView(rect, viewRect);
            canvas.drawRect(viewRect, rect.equals(selectedRect) ? selectionPaint : wordPaint);
        }
    }

    private void onPreviewLoaded(Preview loaded) {
        preview = loaded;
        invalidate();
        if (loaded == null) {
            if (loadImageCallback != null) {
                loadImageCallback.onErrorLoadingImage();
            }
            return;
        }
        if (loadImageCallback != null) {
            loadImageCallback.onImageLoaded(loaded);
        }
        // The flag turns true only after the callback returns, so the callback itself still reads
        // false from isImageLoaded.
        imageLoaded = true;
    }

    /**
     * Fits the (rotated) preview into the view left of the offset.
     */
    private void updateMatrix() {
        float width = preview.bitmap.getWidth();
        float height = preview.bitmap.getHeight();
        // 90, 270 or -90 degrees swap the bitmap's width and height for fitting.
        boolean sideways = Math.abs(rotation % 180) == 90;
        float areaWidth = Math.max(getWidth() - imageViewOffset, 1);
        // Example: bitmap 400x300, rotation 90, view 1000x800, offset 200: area 800 wide,
        // sideways, scale min(800/300, 800/400) = 2, centred at (400, 400).
        float scale = Math.min(areaWidth / (sideways ? height : width), getHeight() / (sideways ? width : height));
        matrix.reset();
        // Order matters: centre the bitmap on the origin, rotate about it, scale, then move it to
        // the area's centre.
        matrix.postTranslate(-width / 2, -height / 2);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(areaWidth / 2, getHeight() / 2f);
    }

    /**
     * Photo pixels to view pixels.
     */
    private void mapToView(SerializableRect rect, RectF out) {
        // Without a preview the box is copied unchanged, in photo pixels.
        if (preview == null) {
            out.set(rect.left, rect.top, rect.right, rect.bottom);
            return;
        }
        updateMatrix();
        // preview.scale takes photo pixels to bitmap pixels, so scale 0.25 maps left 800 to 200;
        // the matrix then maps bitmap to view.
        out.set(rect.left * preview.scale, rect.top * preview.scale, rect.right * preview.scale, rect.bottom * preview.scale);
        matrix.mapRect(out);
    }
}
