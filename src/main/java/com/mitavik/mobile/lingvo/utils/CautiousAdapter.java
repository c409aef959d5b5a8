package com.mitavik.mobile.lingvo.utils;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * An adapter that knows when it is in use: onAttach runs when the first observer registers,
 * onDetach when the last one leaves.
 */
public abstract class CautiousAdapter extends BaseAdapter {
    private int observerCount;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (++observerCount == 1) {
            onAttach();
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (--observerCount == 0) {
            onDetach();
        }
    }

    public void onAttach() {
    }

    public void onDetach() {
    }
}
