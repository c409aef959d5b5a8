/*
 * Wraps a replaceable BaseAdapter and presents it as a ListAdapter, forwarding every data and view
 * query to the current delegate. Views attach their observers to the wrapper's own
 * dataSetObservable rather than to the delegate. The wrapper listens on the delegate through
 * delegateObserver and relays its change and invalidation events, so a swap of delegate is seen by
 * the attached views as one invalidation. Until a delegate is set, each forwarding method fails on
 * the null field.
 */
package com.mitavik.mobile.lingvo.tools.data;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class DelegateAdapter<T extends BaseAdapter> implements ListAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public T delegate;
    /**
     * This single observer instance is moved from delegate to delegate, so at most one delegate
     * feeds this wrapper's observers at a time.
     */
    public final DataSetObserver delegateObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onChangedDataSet();
        }

        @Override
        public void onInvalidated() {
            onInvalidatedDataSet();
        }
    };

    /**
     * Leaves delegate null, so setDelegate must run before the adapter is handed to a view.
     */
    public DelegateAdapter() {
    }

    @SuppressWarnings("unused")
    public DelegateAdapter(T delegate) {
        setDelegate(delegate);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public final int getCount() {
        return delegate.getCount();
    }

    public final T getDelegate() {
        return delegate;
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return delegate.getView(position, convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public final boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.isEnabled(position);
    }

    public final void onInvalidatedDataSet() {
        dataSetObservable.notifyInvalidated();
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    /**
     * Detaches from the old delegate first so that it can no longer push events through this
     * wrapper. Passing the same instance again returns early, because Android's Observable throws
     * IllegalStateException when an observer is registered twice. The new delegate must not be
     * null.
     */
    public final void setDelegate(T delegate) {
        if (this.delegate != null) {
            if (this.delegate == delegate) return;
            this.delegate.unregisterDataSetObserver(delegateObserver);
        }
        this.delegate = delegate;
        this.delegate.registerDataSetObserver(delegateObserver);
        // Invalidating makes attached views discard what they showed from the previous delegate.
        dataSetObservable.notifyInvalidated();
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public final void onChangedDataSet() {
        dataSetObservable.notifyChanged();
    }
}
