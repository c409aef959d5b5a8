/*
 * Image view that draws a pie-shaped progress fill over its background, sized to the background
 * drawable's intrinsic dimensions. setProgress clamps the value to the range 0 to max and redraws
 * only on change; onDraw turns the progress fraction into a sweep angle. Visibility and animation
 * calls are posted to the activity's UI thread, so the view's context must be an Activity.
 */
package com.mitavik.mobile.lingvo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;

public class TargetWidget extends AppCompatImageView {
    private final Paint paint = new Paint();
    /**
     * The three colors are the same semi-transparent grey.
     */
    private final static int PROCEED = Color.argb(200, 142, 142, 142);
    private final static int LINE = Color.argb(200, 142, 142, 142);
    private final static int FINISHED = Color.argb(200, 142, 142, 142);
    private int _progress;
    private int _progerssMax = 100;
    /**
     * Read during field initialization, after the super constructor, so a background must already
     * be set from the passed attributes.
     */
    private final int _height = getBackground().getIntrinsicHeight();
    private final int _width = getBackground().getIntrinsicWidth();


    public TargetWidget(Context context) {
        this(context, null);
    }

    public TargetWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * runOnUiThread runs the call at once when already on the UI thread and queues it otherwise.
     */
    @Override
    public void setVisibility(final int visibility) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TargetWidget.super.setVisibility(visibility);
            }
        });
    }

    @Override
    public void startAnimation(final Animation animation) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TargetWidget.super.startAnimation(animation);
            }
        });
    }

    @Override
    public void clearAnimation() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TargetWidget.super.clearAnimation();
            }
        });
    }

    public int getProgress() {
        return _progress;
    }

    /**
     * Out-of-range input is clamped: with max 100, setProgress(150) stores 100 and setProgress(-5)
     * stores 0.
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
     * Neither re-clamps the current progress nor triggers a redraw.
     */
    public synchronized void setMax(int max) {
        _progerssMax = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float begin = 0;
        float end = begin;
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        // Sweep in degrees, for example progress 25 of max 100 gives 0.25 × 360 = 90°; the float
        // cast keeps the fraction from truncating to zero.
        end = ((float) _progress / _progerssMax) * 360f;
        RectF pie = new RectF(0,0,_width,_height);
        // Zero progress paints a transparent rectangle, so nothing shows; progress at or above max
        // draws a full circle.
        if (_progress == 0) {
            canvas.drawRect(0,0,_width,_height,paint);
        } else if (_progress >= _progerssMax) {
            paint.setColor(FINISHED);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(pie,begin,360f,true,paint);
        } else {
            paint.setColor(PROCEED);
            paint.setStyle(Paint.Style.FILL);
            // The arc starts at 0°, the three o'clock position, and useCenter makes it a wedge
            // from the centre.
            canvas.drawArc(pie,begin,end,true,paint);
        }
        paint.setColor(LINE);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is always the background's intrinsic
        // size.
        setMeasuredDimension(_width, _height);
    }

    private synchronized void refreshProgress() {
        invalidate();
    }

}
