/*
 * A horizontal scroller holding one LinearLayout row of pages, each forced to the view's width in
 * onMeasure, so page n starts at scroll offset n times the width. scrollToPage records the current
 * page, jumps there and calls onPageChanged, which subclasses override and which forwards to the
 * listener. On release, onTouchEvent weighs the drag against the threshold to pick a neighbour or
 * stay, then smooth-scrolls there. While the view is disabled, touches are neither intercepted nor
 * handled.
 */
package com.mitavik.mobile.lingvo.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Pages side by side, each as wide as the view; a drag longer than the swipe threshold moves to
 * the next or previous page, a shorter one snaps back.
 */
public class SwipeView extends HorizontalScrollView {
    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }

    private final LinearLayout pages;
    private int currentPage;
    private int swipeThreshold;
    private float downX;
    private OnPageChangedListener onPageChangedListener;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(pages, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    protected void addPage(android.view.View page) {
        // getWidth() can still be 0 before the first layout; onMeasure resets the width anyway.
        pages.addView(page, new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setSwipeThreshold(int swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    /**
     * Shows the page and tells the listener when the page changed.
     */
    public void scrollToPage(int page) {
        // Out-of-range pages are ignored without any change.
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        int oldPage = currentPage;
        currentPage = page;
        scrollTo(page * getWidth(), 0);
        if (oldPage != page) {
            onPageChanged(oldPage, page);
        }
    }

    protected void onPageChanged(int oldPage, int newPage) {
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(oldPage, newPage);
        }
    }

    /**
     * Every page is as wide as the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the page offset after each layout, so a size change keeps the same page in
        // view.
        scrollTo(currentPage * getWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A positive distance means the finger moved left, which advances. Example with
                // threshold 50: down at x=300, up at x=220 gives 80, so the next page; up at x=270
                // gives 30, so it stays.
                float distance = downX - event.getX();
                int page = currentPage;
                if (Math.abs(distance) > swipeThreshold) {
                    page += distance > 0 ? 1 : -1;
                }
                // Clamps to the first and last page, so swiping past either end stays put.
                page = Math.max(0, Math.min(getPageCount() - 1, page));
                // The scroller still gets the release so it ends its own drag handling before the
                // final position is set below.
                super.onTouchEvent(event);
                if (page == currentPage) {
                    smoothScrollTo(page * getWidth(), 0);
                } else {
                    scrollToPage(page);
                    smoothScrollTo(page * getWidth(), 0);
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
