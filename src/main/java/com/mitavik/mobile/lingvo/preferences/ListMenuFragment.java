/*
 * Base list fragment that passes a clicked row's adapter item to one pluggable listener. A no-op
 * listener is in place until setListener is called, so clicks before then are dropped rather than
 * failing. Subclasses can skip the adapter lookup by overriding onListItemClick and calling
 * notifyListItemSelected themselves.
 */
package com.mitavik.mobile.lingvo.preferences;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.mitavik.mobile.lingvo.log.Logger;

public abstract class ListMenuFragment<T> extends ListFragment {

    public static interface OnListItemSelectedListener<T> {
        public void onListItemSelected(T position);
    }

    /**
     * A per-instance no-op default, so _onListItemSelectedListener is not null before setListener
     * is called.
     */
    private final OnListItemSelectedListener<T> EMPTY_ON_LIST_ITEM_SELECTED_LISTENER = new OnListItemSelectedListener<T>() {
        @Override
        public void onListItemSelected(T position) {}
    };

    private OnListItemSelectedListener<T> _onListItemSelectedListener = EMPTY_ON_LIST_ITEM_SELECTED_LISTENER;

    @Override
    public void onAttach(Activity activity) {
        Logger.v("CustomListFragment", "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the listener, which reports menu selection.
     * 
     * @param onListItemSelectedListener
     *            Listener of the menu selection.
     */
    @SuppressWarnings("unchecked")
    public void setListener(OnListItemSelectedListener onListItemSelectedListener) {
        // The raw parameter type accepts a listener with any type argument, unchecked; a mismatch
        // shows up as a ClassCastException only when the listener runs.
        _onListItemSelectedListener = onListItemSelectedListener;
    }

    @Override
    public void onDestroyView() {
        Logger.v("CustomListFragment", "onDestroyView()");
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Logger.v("CustomListFragment", "onListItemClick(): " + position);
        super.onListItemClick(l, v, position, id);
        // Marks the clicked row as selected before the listener runs.
        setSelection(position);
        // The unchecked cast relies on the adapter holding items of type T; erasure means nothing
        // is checked at this point.
        notifyListItemSelected((T)l.getAdapter().getItem(position));
    }

    public void notifyListItemSelected(T position) {
        _onListItemSelectedListener.onListItemSelected(position);
    }

}
