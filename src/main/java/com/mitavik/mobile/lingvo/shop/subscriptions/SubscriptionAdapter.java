/*
 * Feeds a list view with the repository's subscription sets, one text row per set name. The list
 * is a snapshot that invalidateData rebuilds at construction and on every repository state change.
 * onAttach and onDetach register and unregister the state observer, so change updates arrive only
 * between those two calls.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionSet;
import com.mitavik.mobile.lingvo.shop.model.states.StateObserver;
import com.mitavik.mobile.lingvo.tools.data.UnattendedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SubscriptionAdapter extends UnattendedAdapter {
    /**
     * Starts empty and is replaced, never edited, by invalidateData.
     */
    public List<SubscriptionSet> subscriptionSets = Collections.emptyList();
    public LayoutInflater layoutInflater;

    public final StateObserver stateObserver = new StateObserver() {
        @Override
        public void onStateChange() {
            invalidateData();
        }
    };

    public SubscriptionAdapter() {
        invalidateData();
    }

    @Override
    public void onAttach() {
        ProductRepository.getInstance().registerStateObserver(stateObserver);
    }

    @Override
    public void onDetach() {
        ProductRepository.getInstance().unregisterStateObserver(stateObserver);
    }

    /** Must be called when adapter has been attached to a view. */
    public void attachToView(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subscriptionSets.size();
    }

    @Override
    public SubscriptionSet getItem(int position) {
        return subscriptionSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return 0 instead of throwing.
        if (position >= getCount()) return 0;
        // The cast to long happens before the shift, so the name hash fills the high 32 bits and
        // the low bits are zero; a hash of 1 gives 4294967296.
        return (long) getItem(position).name.hashCode() << 32;
    }

    /** Returns the view of subscription set for a ListView based on adapter data. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise it inflates one with the inflater set
        // by attachToView, so that call has to come first.
        TextView item = (TextView) convertView;
        if (item == null) {
            item = (TextView) layoutInflater.inflate(R.layout.list_item_subscription, parent, false);
        }
        item.setText(getItem(position).name);
        return item;
    }

    /** Creation new data for the adapter. */
    public final void invalidateData() {
        ProductRepository repository = ProductRepository.getInstance();
        // Copying into a new list keeps later repository changes out of the adapter until the next
        // refresh. notifyChanged then tells observing views to redraw.
        subscriptionSets = new ArrayList<>(repository.getSubscriptionSets());
        dataSetObservable.notifyChanged();
    }
}
