/*
 * Draws the recognition image fitted and centred in the view, outlines every recognized word and
 * fills the selected one. The image comes from ImageRepository through repositoryObserver, which
 * updates the drawing and then forwards the event to an optional external observer. Showing an
 * image clears the words, so applyRecognitionData has to come after the load reports. A touch-up
 * maps the view point into image coordinates with the inverted imageToView matrix, selects the
 * word under it or nearest to it, and notifies the word listener.
 */
package com.mitavik.mobile.lingvo.translation.graphics.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the recognition image fitted into the view, outlines the recognized words and highlights
 * the selected one. Tapping a word selects it; word rectangles are in image coordinates.
 */
public final class ImageWithSelectionView extends View {

    public interface OnWordSelectedListener {
        void onWordSelected(String word);
    }

    private final Paint wordPaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Matrix imageToView = new Matrix();
    private Bitmap bitmap;
    /**
     * Keys are word rectangles in image coordinates. The map is replaced as a whole and never
     * modified here.
     */
    private HashMap<SerializableRect, String> words = new HashMap<>();
    /**
     * Selected rectangle in image coordinates, or null when nothing is selected.
     */
    private Rect selectedArea;
    private ImageRepository.ImageLoadObserver imageLoadObserver;
    private OnWordSelectedListener wordSelectedListener;

    /**
     * The view's own observer given to the repository; it updates the drawing before notifying
     * imageLoadObserver.
     */
    private final ImageRepository.ImageLoadObserver repositoryObserver = new ImageRepository.ImageLoadObserver() {
        @Override
        public void onSuccess(Image image) {
            showImage(image);
            if (imageLoadObserver != null) imageLoadObserver.onSuccess(image);
        }

        @Override
        public void onRotation(Image image) {
            showImage(image);
            if (imageLoadObserver != null) imageLoadObserver.onRotation(image);
        }

        @Override
        public void onFailure() {
            clearImage();
            if (imageLoadObserver != null) imageLoadObserver.onFailure();
        }
    };

    public ImageWithSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setStyle(Paint.Style.STROKE);
        // The two colours share one RGB value and differ only in alpha, so the selection is a
        // translucent fill in the outline's colour.
        wordPaint.setColor(0x804A90E2);
        selectionPaint.setStyle(Paint.Style.FILL);
        selectionPaint.setColor(0x554A90E2);
    }

    public void setImageLoadObserver(ImageRepository.ImageLoadObserver observer) {
        imageLoadObserver = observer;
    }

    public void setOnWordSelectedListener(OnWordSelectedListener listener) {
        wordSelectedListener = listener;
    }

    public void refreshImage(boolean resetSelectedArea) {
        // With false, the previous selectedArea is kept, because showImage does not clear it.
        if (resetSelectedArea) selectedArea = null;
        ImageRepository.getInstance().loadImage(repositoryObserver, false);
    }

    /** Reloads the image and has the recognition data applied to it again. */
    public void onImageRotation() {
        ImageRepository.getInstance().loadImage(repositoryObserver, true);
    }

    public void clearImage() {
        bitmap = null;
        words = new HashMap<>();
        selectedArea = null;
        invalidate();
    }

    public void applyRecognitionData(HashMap<SerializableRect, String> recognitionData) {
        // The map is stored as given, not copied.
        words = recognitionData;
        invalidate();
    }

    public Rect getSelectedArea() {
        // Returns a copy so callers cannot change the selection.
        return selectedArea == null ? null : new Rect(selectedArea);
    }

    public void setSelectedArea(Rect area) {
        // Selects only when the area is a key of words; the selection also notifies the word
        // listener. Otherwise nothing changes.
        String word = words.get(new SerializableRect(area));
        if (word != null) select(area, word);
    }

    /** Selects the word under the view point, or the nearest one. */
    public void emulateClick(int x, int y) {
        // With no image or no words nothing happens, so the loop below always finds an entry.
        if (bitmap == null || words.isEmpty()) return;
        Matrix viewToImage = new Matrix();
        updateMatrix();
        // The matrix is recomputed for the current size and then inverted. For a 1000x500 bitmap
        // in a 500x500 view the scale is 0.5 and the image sits 125 pixels from the top, so view
        // point (250, 250) maps to image point (500, 250).
        imageToView.invert(viewToImage);
        float[] point = {x, y};
        viewToImage.mapPoints(point);
        Map.Entry<SerializableRect, String> nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Map.Entry<SerializableRect, String> entry : words.entrySet()) {
            Rect rect = entry.getKey().toRect();
            // A rectangle containing the point scores -1, below any real distance, so it beats
            // every centre distance; among several containing rectangles the first in map order
            // wins, because only a smaller value replaces the current one. Other rectangles are
            // ranked by the distance from the point to their centre.
            double distance = rect.contains((int) point[0], (int) point[1]) ? -1
                    : Math.hypot(rect.exactCenterX() - point[0], rect.exactCenterY() - point[1]);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = entry;
            }
        }
        select(nearest.getKey().toRect(), nearest.getValue());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, touches are not consumed, so no word can be picked.
        if (!isEnabled()) return false;
        // Selection happens only on ACTION_UP. Returning true for the other actions keeps the
        // gesture coming, so the UP event arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            emulateClick((int) event.getX(), (int) event.getY());
            // performClick lets click listeners and accessibility services see the tap.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until an image has been shown.
        if (bitmap == null) return;
        updateMatrix();
        canvas.drawBitmap(bitmap, imageToView, null);
        for (SerializableRect rect : words.keySet()) {
            // Rectangles are stored in image coordinates and mapped to view coordinates on every
            // draw.
            canvas.drawRect(toView(rect.toRect()), wordPaint);
        }
        if (selectedArea != null) canvas.drawRect(toView(selectedArea), selectionPaint);
    }

    private void showImage(Image image) {
        bitmap = image.bitmap;
        // A new image drops the old words; recognition data must be applied again afterwards.
        words = new HashMap<>();
        invalidate();
    }

    private void select(Rect area, String word) {
        selectedArea = new Rect(area);
        invalidate();
        if (wordSelectedListener != null) wordSelectedListener.onWordSelected(word);
    }

    private RectF toView(Rect rect) {
        RectF mapped = new RectF(rect);
        imageToView.mapRect(mapped);
        return mapped;
    }

    private void updateMatrix() {
        // CENTER scales uniformly so the whole image fits and centres the unused margin. The
        // bitmap must be non-null here, which both callers check first.
        imageToView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }
}
