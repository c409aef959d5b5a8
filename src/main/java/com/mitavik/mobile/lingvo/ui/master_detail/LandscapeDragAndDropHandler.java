/*
 * Horizontal version of the divider drag. It treats the master container's LayoutParams width as
 * the master size, X coordinates as positions and the layout width as the full size. It saves its
 * ratio under its own preference key, kept apart from any other orientation.
 */
package com.mitavik.mobile.lingvo.ui.master_detail;

import android.view.MotionEvent;
import android.view.ViewGroup;

public final class LandscapeDragAndDropHandler extends DragAndDropHandler {

    public LandscapeDragAndDropHandler(MasterDetailLayout relatedLayout) {
        super(relatedLayout);
    }

    @Override
    public void addToMasterSize(int sizeToAdd) {
        final ViewGroup.LayoutParams translationLayoutParams = getRelatedLayout().getMasterContainer().getLayoutParams();
        // The width is changed in place and then reassigned, so the container takes the new size.
        translationLayoutParams.width += sizeToAdd;
        getRelatedLayout().getMasterContainer().setLayoutParams(translationLayoutParams);
    }

    @Override
    public void setMasterSize(int size) {
        final ViewGroup.LayoutParams translationLayoutParams = getRelatedLayout().getMasterContainer().getLayoutParams();
        translationLayoutParams.width = size;
        getRelatedLayout().getMasterContainer().setLayoutParams(translationLayoutParams);
    }

    @Override
    public float getEventPosition(MotionEvent event) {
        return event.getX();
    }

    @Override
    public int getRelatedLayoutSize() {
        return getRelatedLayout().getWidth();
    }

    @Override
    public int getDividerPosition() {
        return (int) getRelatedLayout().getDivider().getX();
    }

    @Override
    public int getMasterSize() {
        // Reads the requested width from LayoutParams, not the measured width, so it reflects
        // changes made through these setters.
        return getRelatedLayout().getMasterContainer().getLayoutParams().width;
    }

    @Override
    public String getMasterRelativeSizePreferenceKey() {
        return "KEY_LANDSCAPE_MASTER_RELATIVE_SIZE";
    }

    @Override
    public int getResizeValue(int newX, int newY) {
        // Only the horizontal value is used; the vertical one is ignored.
        return newX;
    }
}
