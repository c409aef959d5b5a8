/*
 * Portrait variant of the drag handler. The master pane's size is its layout height, and event and
 * divider positions are read along the y axis. The base class's resize logic works in that
 * dimension through these overrides, and its relative size is stored under a portrait-specific
 * preference key.
 */
package com.mitavik.mobile.lingvo.ui.master_detail;

import android.view.MotionEvent;
import android.view.ViewGroup;

public final class PortraitDragAndDropHandler extends DragAndDropHandler {

    public PortraitDragAndDropHandler(MasterDetailLayout relatedLayout) {
        super(relatedLayout);
    }

    @Override public void addToMasterSize(int value) {
        ViewGroup.LayoutParams params = getRelatedLayout().getMasterContainer().getLayoutParams();
        // Adds the delta to the current height, e.g. 400 with value -10 becomes 390;
        // setLayoutParams is needed so the change triggers a new layout.
        params.height += value;
        getRelatedLayout().getMasterContainer().setLayoutParams(params);
    }

    @Override public void setMasterSize(int value) {
        ViewGroup.LayoutParams params = getRelatedLayout().getMasterContainer().getLayoutParams();
        params.height = value;
        getRelatedLayout().getMasterContainer().setLayoutParams(params);
    }

    @Override public int getResizeValue(int w, int h) {
        // Width is ignored because only vertical space is shared between the panes in portrait.
        return h;
    }

    @Override public float getEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override public int getRelatedLayoutSize() {
        return getRelatedLayout().getHeight();
    }

    @Override public int getDividerPosition() {
        // Divider's top edge relative to its parent, truncated to whole pixels.
        return (int)getRelatedLayout().getDivider().getY();
    }

    @Override public int getMasterSize() {
        // Reads the requested layout height, not the measured height, so it reflects the last
        // value set by setMasterSize or addToMasterSize.
        return getRelatedLayout().getMasterContainer().getLayoutParams().height;
    }

    @Override public String getMasterRelativeSizePreferenceKey() {
        return "KEY_PORTRAIT_MASTER_RELATIVE_SIZE";
    }
}
