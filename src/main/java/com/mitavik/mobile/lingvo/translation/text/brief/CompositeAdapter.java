/*
 * Stacks several BaseAdapters into one ListAdapter, placing their rows and view types end to end
 * in the order they were added. Each added adapter is wrapped in an ElementaryAdapter that stores
 * its first global position and its view-type offset. updateState recomputes those offsets, the
 * total count and the view-type count when an adapter is added or a wrapped adapter reports a
 * change, and the change is then forwarded to observers of the composite. Lookups by position go
 * through findElementaryAdapter, and the chosen wrapper subtracts its offset before delegating.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.mitavik.mobile.lingvo.tools.data.DelegateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Concatenates list of several adapters into one.
 */
public abstract class CompositeAdapter implements ListAdapter {
    /**
     * Watches changes in data set in elementary adapters.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        // A single observer is shared by every wrapped adapter, so a change in any of them
        // recomputes all offsets before the list hears of it.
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
     * Holds the observers of the composite itself, such as the list view, and is separate from the
     * observer registered on the wrapped adapters.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public final List<ElementaryAdapter> elementaryAdapters = new ArrayList<ElementaryAdapter>();

    // used to synchronize access to the state: elementaryAdapters + state variables
    // access to elementaryAdapters must be synchronized as well, if you loop over them, to avoid simultaneous modification exception

    public boolean allItemsAreEnabled = false;
    /**
     * Cached totals that stay zero until updateState first runs, which addAdapter triggers.
     */
    public int itemCount = 0;
    public int viewTypeCount = 0;

    @Override
    public boolean areAllItemsEnabled() {
        return allItemsAreEnabled;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int location) {
        // The global position is passed unchanged because the wrapper converts it to its own local
        // index.
        ElementaryAdapter elementaryAdapter = findElementaryAdapter(location);
        return elementaryAdapter.getItem(location);
    }

    @Override
    public int getItemViewType(int position) {
        ElementaryAdapter elementaryAdapter = findElementaryAdapter(position);
        // The wrapper returns the delegate's type shifted by its view-type offset, so types from
        // different adapters never collide.
        return elementaryAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ElementaryAdapter elementaryAdapter = findElementaryAdapter(position);
        return elementaryAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        ElementaryAdapter elementaryAdapter = findElementaryAdapter(position);
        return elementaryAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * Matches by identity with the wrapped delegate, not by equals, and takes no lock itself;
     * addAdapter calls it while holding the list's lock.
     */
    public final boolean adapterIsAdded(Adapter adapter) {
        for (ElementaryAdapter elementaryAdapter : elementaryAdapters) {
            if (elementaryAdapter.getDelegate() == adapter) {
                return true;
            }
        }
        return false;
    }

    public void addAdapter(BaseAdapter adapter) {
        synchronized (elementaryAdapters) {
            // Adding the same adapter twice would count its rows twice and register the shared
            // observer on it twice, so the duplicate is rejected.
            if (adapterIsAdded(adapter)) {
                throw new IllegalArgumentException("Adapter " + adapter + " already added");
            }
            ElementaryAdapter elementaryAdapter = new ElementaryAdapter(adapter);
            // The observer is registered before the adapter joins the list, so no change made
            // after the add goes unreported.
            elementaryAdapter.registerDataSetObserver(dataSetObserver);
            elementaryAdapters.add(elementaryAdapter);
            // Recomputes offsets at once, so the new adapter's rows can be looked up as soon as
            // observers are notified.
            onChangedDataSet();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are global positions, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public final ElementaryAdapter findElementaryAdapter(int position) {
        synchronized (elementaryAdapters) {
            if (position < 0 || position >= itemCount) {
                throw new ArrayIndexOutOfBoundsException("Position " + position + " is out of bounds");
            }

            for (ElementaryAdapter elementaryAdapter : elementaryAdapters) {
                // Example: with adapters of 3 rows and 1 row, the offsets are 0 and 3 and
                // itemCount is 4. Position 3 fails 3 < 0 + 3 but passes 3 < 3 + 1, so the second
                // adapter is chosen and its delegate is asked for index 0. Adapters with zero rows
                // never match.
                if (position < elementaryAdapter.positionOffset + elementaryAdapter.getCount()) {
                    // item is in this adapter
                    return elementaryAdapter;
                }
            }

            // Reached only when the cached itemCount is larger than the current sum of counts, for
            // example when a delegate shrank without notifying.
            throw new ArrayIndexOutOfBoundsException("Position " + position + " is out of bounds");
        }
    }

    public final void onChangedDataSet() {
        updateState();
        dataSetObservable.notifyChanged();
    }

    public final void onInvalidatedDataSet() {
        updateState();
        dataSetObservable.notifyInvalidated();
    }

    /**
     * Resets internal state during modification of data set.
     */
    public final void updateState() {
        // The list order fixes the row order. Every offset is rewritten from scratch, so removals
        // or count changes need no other bookkeeping.
        int positionOffset = 0;
        int viewTypeOffset = 0;
        // With no adapters the recomputed value stays true, but until the first recompute the
        // field's initial false is returned.
        allItemsAreEnabled = true;
        for (ElementaryAdapter elementaryAdapter : elementaryAdapters) {
            elementaryAdapter.positionOffset = positionOffset;
            elementaryAdapter.setViewTypeOffset(viewTypeOffset);
            positionOffset += elementaryAdapter.getCount();
            // Example: if the first adapter has 2 view types and the second has 1, their offsets
            // are 0 and 2, the second adapter's type 0 becomes 2, and viewTypeCount becomes 3.
            viewTypeOffset += elementaryAdapter.getViewTypeCount();
            if (!elementaryAdapter.areAllItemsEnabled()) {
                allItemsAreEnabled = false;
            }
        }

        itemCount = positionOffset;
        viewTypeCount = viewTypeOffset;
    }

    /**
     * Delegate adapter that represents concrete list in the {@link CompositeAdapter}.
     * Provides information about positions.
     */
    public static final class ElementaryAdapter extends DelegateAdapter<BaseAdapter> {

        /**
         * Written only by updateState and used to turn global positions into delegate indices.
         */
        public int positionOffset;
        public int viewTypeOffset;

        public ElementaryAdapter(BaseAdapter delegate) {
            super(delegate);
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position - positionOffset);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position - positionOffset);
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = super.getItemViewType(position - positionOffset);
            // IGNORE_ITEM_VIEW_TYPE is passed through unshifted, because shifting it would turn it
            // into a real type index belonging to another adapter.
            if (viewType == IGNORE_ITEM_VIEW_TYPE) {
                return IGNORE_ITEM_VIEW_TYPE;
            } else {
                return viewType + viewTypeOffset;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position - positionOffset, convertView, parent);
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position - positionOffset);
        }

        public void setViewTypeOffset(int viewTypeOffset) {
            this.viewTypeOffset = viewTypeOffset;
        }
    }
}
