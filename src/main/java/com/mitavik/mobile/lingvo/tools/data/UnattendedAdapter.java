/*
 * Base ListAdapter that keeps its observers in a DataSetObservable and counts them, turning the
 * count into onAttach and onDetach calls. It fixes simple defaults: all items enabled, no stable
 * ids, a single view type, and empty when getCount is zero.
 */
package com.mitavik.mobile.lingvo.tools.data;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ListAdapter;

/**
 * List adapter that watches its data source only while someone watches it: onAttach is called
 * when the first observer registers, onDetach when the last one leaves.
 */
public abstract class UnattendedAdapter implements ListAdapter {

    /**
     * Subclasses can notify the registered list observers through this object.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public int observerCount = 0;

    public abstract void onAttach();

    public abstract void onDetach();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
        observerCount++;
        // The count is raised after the observer is stored, so onAttach runs only on the change
        // from 0 to 1; later observers do not attach again.
        if (observerCount == 1) {
            onAttach();
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
        observerCount--;
        // onDetach runs only when the count returns to exactly 0. The source stays attached as
        // long as any observer remains.
        if (observerCount == 0) {
            onDetach();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows getCount, so subclasses only have to implement the count.
        return getCount() == 0;
    }
}
