/*
 * ImageView that draws a filled pie-shaped progress sector over its image and always sizes itself
 * to its background drawable. setProgress clamps the value to 0..max and redraws only when it
 * changes. onDraw turns the progress into a sweep angle. The visibility and animation overrides
 * run on the UI thread through the hosting Activity, so other threads can call them, but the
 * view's context must be an Activity.
 */
package com.mitavik.mobile.qcar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

public class TargetWidget extends ImageView {

    /**
     * Called from setProgress only when the stored value actually changes.
     */
    private synchronized void refreshProgress() {
        invalidate();
    }

    /**
     * The in-progress, finished and line colours are the same translucent gray. The remaining part
     * is transparent.
     */
    private final static int PROCEED = Color.argb(200, 142, 142, 142);
    private final static int LINE = Color.argb(200, 142, 142, 142);
    private final static int FINISHED = Color.argb(200, 142, 142, 142);
    private final static int REMAIN = Color.TRANSPARENT;

    private final Paint paint = new Paint();
    private int _progress;

    /**
     * Maximum for clamping and for the sweep angle. It defaults to 100.
     */
    private int _progerssMax = 100;
    private final int _height;
    /**
     * Width and height are fixed at construction from the background drawable's intrinsic size.
     * They set both the measured size and the drawing bounds.
     */
    private final int _width;

    public TargetWidget(final Context context) {
        this(context, null);
    }

    /**
     * Needs a background drawable, for example from the layout attributes. getBackground() is read
     * here without a null check.
     */
    public TargetWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _height = getBackground().getIntrinsicHeight();
        _width = getBackground().getIntrinsicWidth();
    }

    /**
     * runOnUiThread runs at once when called on the UI thread and posts otherwise. That makes
     * visibility changes from worker threads reach the view on the UI thread.
     */
    @Override
    public void setVisibility(final int visibility) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                TargetWidget.super.setVisibility(visibility);
            }
        });
    }

    @Override
    public void startAnimation(final Animation animation) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                TargetWidget.super.startAnimation(animation);
            }
        });
    }

    @Override
    public void clearAnimation() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                TargetWidget.super.clearAnimation();
            }
        });
    }

    /**
     * Synchronized so reading the current value and storing the new one happen as one step. The
     * sum is clamped by setProgress.
     */
    public synchronized void incrementProgressBy(final int diff) {
        setProgress(_progress + diff);
    }

    public int getProgress() {
        return _progress;
    }

    /**
     * With max 100, setProgress(150) stores 100 and setProgress(-5) stores 0. Setting the value
     * already stored causes no redraw.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > _progerssMax) {
            progress = _progerssMax;
        }
        if (progress != _progress) {
            _progress = progress;
            refreshProgress();
        }
    }

    /**
     * Does not clamp the current progress again or trigger a redraw.
     */
    public synchronized void setMax(final int max) {
        _progerssMax = max;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);

        // For example, progress 25 of 100 gives 0.25 × 360 = 90 degrees. That sweeps a quarter
        // circle from the 3 o'clock position clockwise.
        final float degree = (float) _progress / (float) _progerssMax * 360;
        final RectF rectF = new RectF(0, 0, _width, _height);
        // At zero only a transparent rectangle is drawn, so just the image shows.
        if (_progress == 0) {
            canvas.drawRect(0, 0, _width, _height, paint);
        } else if (_progress >= _progerssMax) {
            paint.setColor(FINISHED);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rectF, 0, 360, true, paint);
        } else {
            paint.setColor(PROCEED);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rectF, 0, degree, true, paint);
        }
        paint.setColor(LINE);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure specs are ignored. The view always reports its background's intrinsic size.
        setMeasuredDimension(_width, _height);
    }
}
