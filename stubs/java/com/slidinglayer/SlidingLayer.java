// Stand-in for the SlidingLayer library view: a layer that slides in from the right when opened
// and out when closed; with sliding enabled, a drag to the right closes it.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Only a layer on the right side is modelled, and it never follows the finger while dragged,
 * whereas the library's layer can also stick to other sides and scrolls with the drag.
 */
public class SlidingLayer extends FrameLayout {
    private boolean slidingEnabled = true;
    private boolean opened;
    private float downX;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (opened) {
            return;
        }
        opened = true;
        setVisibility(VISIBLE);
        slide(1, 0, smoothAnimation);
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!opened) {
            return;
        }
        opened = false;
        slide(0, 1, smoothAnimation);
        setVisibility(INVISIBLE);
    }

    private void slide(float fromWidths, float toWidths, boolean smooth) {
        if (!smooth) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(fromWidths * getWidth(), toWidths * getWidth(), 0, 0);
        animation.setDuration(250);
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return slidingEnabled && opened && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getX() - downX > getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slidingEnabled || !opened) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 3f) {
            closeLayer(true);
        }
        return true;
    }
}
