/*
 * Hosts a master/detail screen and turns touches on it into drag-resizing of the master pane. The
 * drag-resizing is done by a handler chosen once at construction from the screen orientation. Each
 * touch event is first offered to that handler in dispatchTouchEvent. Events it does not consume
 * go through normal dispatch, and those reaching onTouchEvent are fed to a gesture detector whose
 * long-press callback starts a motion and whose scroll callback passes deltas to the handler. The
 * handler is initialized once after the first global layout and is told of every later size
 * change. initializeViews runs on attach and must come before any touch reaches onTouchEvent,
 * because the listener and detector are null until then.
 */
package com.mitavik.mobile.lingvo.ui.master_detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.mitavik.mobile.lingvo.market.R;

public final class MasterDetailLayout extends LinearLayout {

    public FrameLayout mMasterContainer;
    public View mDivider;
    public DragAndDropPromptView mPromptMaster;
    public DragAndDropPromptView mPromptDetail;

    /**
     * Fixed for the lifetime of this instance, so the handler keeps the orientation that applied
     * when the view was constructed.
     */
    public final DragAndDropHandler mMotionHandler;
    public OnTouchListener mTouchListener;
    public GestureDetectorCompat mGestureDetector;

    public MasterDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_customizable_master_detail, this);
        setSaveEnabled(true);
        mMotionHandler = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                new PortraitDragAndDropHandler(this) : new LandscapeDragAndDropHandler(this);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // The listener removes itself so that initialize runs only once, after the first
                // layout pass, when the views have been laid out.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mMotionHandler.initialize();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // The handler sees every event before the children do; when it returns true the event is
        // consumed and never reaches the children or onTouchEvent.
        if (!mMotionHandler.handleTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent event) {
        performClick();
        // Depends on mTouchListener, which is only assigned in initializeViews, called from
        // onAttachedToWindow.
        return mTouchListener.onTouch(this, event);
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initializeViews();
    }

    @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both dimensions are forwarded; the orientation-specific handler picks which one applies,
        // e.g. the portrait handler uses h.
        mMotionHandler.handleRelatedLayoutResizing(w, h);
    }

    public FrameLayout getMasterContainer() {
        return mMasterContainer;
    }

    public View getDivider() {
        return mDivider;
    }

    public DragAndDropPromptView getPromptMaster() {
        return mPromptMaster;
    }

    public DragAndDropPromptView getPromptDetail() {
        return mPromptDetail;
    }

    public final void initializeViews() {
        mMasterContainer = (FrameLayout) findViewById(R.id.master);
        mDivider = findViewById(R.id.divider);
        mTouchListener = new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return mGestureDetector.onTouchEvent(event);
            }
        };
        mPromptDetail = (DragAndDropPromptView) findViewById(R.id.promptDetail);
        mPromptMaster = (DragAndDropPromptView) findViewById(R.id.promptMaster);
        mGestureDetector = new GestureDetectorCompat(getContext(), mMotionListener);
    }

    /**
     * onDown returns true so the detector keeps tracking the gesture; otherwise onLongPress and
     * onScroll would never be delivered.
     */
    public final GestureDetector.SimpleOnGestureListener mMotionListener = new GestureDetector.SimpleOnGestureListener(){
        @Override public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override public void onLongPress(MotionEvent e) {
            mMotionHandler.tryToStartMotion(e);
            // The same event object is rewritten to ACTION_CANCEL and fed back, so the detector
            // ends its current gesture tracking after the motion starts.
            e.setAction(MotionEvent.ACTION_CANCEL);
            mGestureDetector.onTouchEvent(e);
        }

        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // dx and dy are the previous position minus the current one, truncated to int; e.g. a
            // finger moving from y=100 to y=110.8 gives dy=-10.
            return mMotionHandler.handleMotion((int) dx, (int) dy);
        }
    };
}
