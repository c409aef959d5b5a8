/*
 * Lets the user drag the divider of a MasterDetailLayout to resize the master pane, keeping its
 * size between a minimum and the layout size minus that minimum. The master's share of the layout
 * is saved in the activity's private preferences. Subclasses choose the axis by supplying sizes,
 * positions and the preference key. An ACTION_DOWN near the divider starts a drag in
 * tryToStartMotion. handleMotion resizes only while the drag is active, and an ACTION_UP in
 * handleTouchEvent ends it with completeMotion. initialize must run once the divider has a
 * ColorDrawable background; until then, resize callbacks are ignored.
 */
package com.mitavik.mobile.lingvo.ui.master_detail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.mitavik.mobile.lingvo.market.R;

public abstract class DragAndDropHandler {
    public final MasterDetailLayout mRelatedLayout;
    /**
     * Half-width in pixels of the touch band around the divider that starts a drag.
     */
    public final int mDividerExtraTouchSpace;
    public final int mMasterMinimumSize;
    public final int mDividerActiveColor;

    public int mDividerInactiveColor;
    /**
     * Master size as a fraction of the layout size; read from preferences with 0.5 as default and
     * rewritten when a drag ends.
     */
    public double mRelativeMasterSize;
    /**
     * Recomputed before use as layout size minus the minimum, so the detail side also keeps at
     * least the minimum size.
     */
    public int mMasterMaximumSize;
    public boolean mIsActive;
    public boolean mIsInitialized;
    public boolean mToShowKeyboardAfterMotion;

    public DragAndDropHandler(MasterDetailLayout relatedLayout) {
        mRelatedLayout = relatedLayout;
        mDividerExtraTouchSpace = (int) mRelatedLayout.getResources().getDimension(R.dimen.masterDetailDividerTapSpace);
        mMasterMinimumSize = (int) mRelatedLayout.getResources().getDimension(R.dimen.minimumMasterFragmentSize);
        SharedPreferences preferences = ((Activity) getRelatedLayout().getContext()).getPreferences(Context.MODE_PRIVATE);
        mRelativeMasterSize = preferences.getFloat(getMasterRelativeSizePreferenceKey(), 0.5F);
        final int[] attrs = new int[]{R.attr.colorMasterDetailDivider };
        final TypedArray typedArray = getRelatedLayout().getContext().obtainStyledAttributes(attrs);
        // The second argument of getResourceId is the fallback id used when the theme does not
        // define the attribute.
        mDividerActiveColor = getRelatedLayout().getResources().getColor(typedArray.getResourceId(0, R.attr.colorMasterDetailDivider));
        typedArray.recycle();
    }

    public final boolean handleTouchEvent(MotionEvent ev) {
        final int motionEventAction = ev.getAction();
        // Ends an active drag and turns the event into ACTION_CANCEL, so later handlers do not
        // treat the release as a normal tap.
        if (motionEventAction == MotionEvent.ACTION_UP && mIsActive) {
            completeMotion();
            ev.setAction(MotionEvent.ACTION_CANCEL);
            return false;
        }
        getRelatedLayout().onTouchEvent(ev);
        // Claims the event while dragging, or when this ACTION_DOWN lands inside the divider band.
        return mIsActive || isDividerViewTouched(ev);
    }

    public final boolean handleMotion(int newX, int newY) {
        if (!mIsActive) {
            return false;
        }
        manageArrowsVisibility();
        tryToResizeMaster(getResizeValue(newX, newY));
        return true;
    }

    public final void tryToStartMotion(MotionEvent ev) {
        if (isDividerViewTouched(ev)) {
            mIsActive = true;
            updateMasterMaximumSize();
            getRelatedLayout().getDivider().setBackgroundColor(mDividerActiveColor);
            getRelatedLayout().getPromptDetail().show();
            getRelatedLayout().getPromptMaster().show();
            manageArrowsVisibility();
            // Remembers whether the keyboard was hidden here, so completeMotion can show it again.
            mToShowKeyboardAfterMotion = ((MasterDetailActivity) getRelatedLayout().getContext()).hideKeyboardIfShown(getRelatedLayout());
        }
    }

    public final MasterDetailLayout getRelatedLayout() {
        return mRelatedLayout;
    }

    public final void initialize() {
        // The cast requires the divider background to be a ColorDrawable; that color is restored
        // after each drag.
        mDividerInactiveColor = ((ColorDrawable) mRelatedLayout.getDivider().getBackground()).getColor();
        handleCurrentLayoutSize(getRelatedLayoutSize());
        mIsInitialized = true;
    }

    public final void handleRelatedLayoutResizing(int newX, int newY) {
        if (mIsInitialized) {
            handleCurrentLayoutSize(getResizeValue(newX, newY));
        }
    }

    public final void handleCurrentLayoutSize(final int layoutSize) {
        // Posted to the view's message queue rather than run at once, so the work happens on the
        // UI thread after the current pass.
        mRelatedLayout.post(new Runnable() {
            @Override
            public void run() {
                updateMasterMaximumSize();
                // For example, ratio 0.5 on a 1000 px layout asks for 500, which
                // setAppropriateMasterSize then clamps.
                setAppropriateMasterSize((int) (mRelativeMasterSize * layoutSize));
                getRelatedLayout().setVisibility(View.VISIBLE);
            }
        });
    }

    public final void tryToResizeMaster(final int resizeValue) {
        // A negative resize value grows the master and a non-negative one shrinks it, so each
        // direction is checked against its own bound. Example with min 200 and max 800: master 300
        // and value 150 gives an allowed 100, so the master shrinks by 100 to 200. Master 300 and
        // value -600 gives -500, so the master grows to 800.
        int maximumAllowedModification = resizeValue < 0 ? (getMasterSize() - mMasterMaximumSize)
                : (getMasterSize() - mMasterMinimumSize);
        // The master already lies past the bound in the requested direction, so nothing changes.
        if (((maximumAllowedModification > 0) && (resizeValue < 0))
                || ((maximumAllowedModification < 0) && (resizeValue >= 0))) {
            return;
        }
        maximumAllowedModification = Math.abs(maximumAllowedModification) < Math.abs(resizeValue)
                ? maximumAllowedModification : resizeValue;
        final int sizeToAdd = -maximumAllowedModification;
        addToMasterSize(sizeToAdd);
    }

    public final void manageArrowsVisibility() {
        // Hides the arrows on a side once the master cannot move further that way.
        if (getMasterSize() <= mMasterMinimumSize) {
            getRelatedLayout().getPromptMaster().hideArrows();
        } else {
            getRelatedLayout().getPromptMaster().showArrows();
        }
        if (getMasterSize() >= mMasterMaximumSize) {
            getRelatedLayout().getPromptDetail().hideArrows();
        } else {
            getRelatedLayout().getPromptDetail().showArrows();
        }
    }

    public final void completeMotion() {
        mIsActive = false;
        updateRelativeMasterSize();
        ((Activity) mRelatedLayout.getContext()).getPreferences(Context.MODE_PRIVATE).edit()
                .putFloat(getMasterRelativeSizePreferenceKey(), (float) mRelativeMasterSize).apply();
        mRelatedLayout.getDivider().setBackgroundColor(mDividerInactiveColor);
        mRelatedLayout.getPromptDetail().hide();
        mRelatedLayout.getPromptMaster().hide();
        if (mToShowKeyboardAfterMotion) {//If Keyboard was displayed, return to the same state after the motion.
            final View currentFocus = ((MasterDetailActivity) getRelatedLayout().getContext()).getCurrentFocus();
            if (currentFocus != null) {
                ((MasterDetailActivity) getRelatedLayout().getContext()).tryToShowKeyboard(currentFocus);
            }
        }
    }

    public final void updateRelativeMasterSize() {
        // For example, master 300 on a 1000 px layout gives 0.3. A ratio of 1 or more falls back
        // to max/size, and 0 or less falls back to min/size.
        mRelativeMasterSize = (double) getMasterSize() / getRelatedLayoutSize();
        if (mRelativeMasterSize >= 1) {
            mRelativeMasterSize = mMasterMaximumSize / (double) getRelatedLayoutSize();
        } else if (mRelativeMasterSize <= 0) {
            mRelativeMasterSize = mMasterMinimumSize / (double) getRelatedLayoutSize();
        }
    }

    public final void updateMasterMaximumSize() {
        mMasterMaximumSize = getRelatedLayoutSize() - mMasterMinimumSize;
    }

    public final boolean isDividerViewTouched(MotionEvent event) {
        // Strict bounds: with the divider at 500 and a band of 20, only positions 481 to 519 of an
        // ACTION_DOWN count.
        return (getDividerPosition() - mDividerExtraTouchSpace) < (getEventPosition(event))
                && (getDividerPosition() + mDividerExtraTouchSpace) > (getEventPosition(event))
                && (event.getAction() == MotionEvent.ACTION_DOWN);
    }

    public final void setAppropriateMasterSize(int newSize) {
        // Clamps to [min, max]; if max is below min, the minimum wins.
        if (newSize < mMasterMinimumSize) {
            setMasterSize(mMasterMinimumSize);
        } else if (newSize > mMasterMaximumSize) {
            setMasterSize(mMasterMaximumSize);
        } else {
            setMasterSize(newSize);
        }
    }

    /**
     * Changes the master size by a signed delta.
     */
    public abstract void addToMasterSize(int sizeToAdd);

    public abstract void setMasterSize(int size);

    public abstract float getEventPosition(MotionEvent event);

    public abstract int getRelatedLayoutSize();

    public abstract int getDividerPosition();

    public abstract int getMasterSize();

    public abstract String getMasterRelativeSizePreferenceKey();

    /**
     * Turns a pair of coordinates into the signed resize value for this axis.
     */
    public abstract int getResizeValue(int newX, int newY);
}
