/*
 * Feeds a spinner with languages taken from a LanguageAdapter, picked by the subclass's
 * getLanguages, copied into a list and sorted by display name. While attached, the spinner adapter
 * observes the language adapter, so any change there rebuilds the list through
 * notifyLanguageAdapterChanged and is passed on with notifyDataSetChanged. setLanguageAdapter
 * moves that observer registration to the new adapter. getViewInternal renders each entry as a
 * text view, and the closed spinner can show upper-cased short names.
 */
package com.mitavik.mobile.lingvo.languages;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.CautiousAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseLanguageSpinnerAdapter extends CautiousAdapter {

    public abstract Collection<LANGID> getLanguages(LanguageAdapter languageAdapter);

    /**
     * String resource shown in place of a name for a language whose Id is 0.
     */
    public final int _nullLanguageStringId;

    public LanguageAdapter _languageAdapter;
    /**
     * Sorted snapshot rebuilt by notifyLanguageAdapterChanged; it starts empty so counts and
     * lookups work before any adapter is set.
     */
    public List<LANGID> _languages = Collections.emptyList();

    public final Context _context;
    public final LayoutInflater _inflater;

    /**
     * Puts languages with Id 0 before all others and orders the rest by full name, ignoring case.
     */
    public final Comparator<LANGID> LANGUAGE_NAME_COMPARATOR = new Comparator<LANGID>() {
        @Override
        public int compare(LANGID lang1, LANGID lang2) {
            // Note: Keep the Id'less instances on top!
            if (lang1.Id == 0 || lang2.Id == 0) {
                // When either Id is 0, the sign of the difference of the absolute Ids decides: Id
                // 0 against Id 5 gives signum(0 - 5) = -1, so the Id 0 entry sorts first, and two
                // Id 0 entries compare equal.
                return Long.signum(Math.abs((long) lang1.Id) - Math.abs((long) lang2.Id));
            }
            return String.CASE_INSENSITIVE_ORDER.compare(
                    getLanguageName(lang1, false),
                    getLanguageName(lang2, false));
        }
    };
    public int _spinnerItemTextColor = Color.BLACK;
    public boolean _isInShortMode = false;
    /**
     * Tells setLanguageAdapter whether the observer registration has to be moved; the synchronized
     * methods read and write it under the instance lock.
     */
    public volatile boolean _isAttached = false;

    public final DataSetObserver _dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyLanguageAdapterChanged();
        }

        @Override
        public void onInvalidated() {
            notifyLanguageAdapterChanged();
        }
    };

    public BaseLanguageSpinnerAdapter(Context context, int nullLanguageStringId) {
        super();
        _context = context;
        _inflater = LayoutInflater.from(context);
        _nullLanguageStringId = nullLanguageStringId;
    }

    // Spinner adapter

    @Override
    public int getCount() {
        return _languages.size();
    }

    @Override
    public LANGID getItem(int position) {
        return _languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The language Id serves as the item id, which hasStableIds declares stable.
        return getItem(position).Id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, true);
    }

    @Override
    public synchronized void onAttach() {
        Logger.v("BaseLanguageSpinnerAdapter", "onAttach()");
        super.onAttach();
        _isAttached = true;
        // Registration happens here only when an adapter is already set; a later
        // setLanguageAdapter registers on its own because _isAttached is then true.
        if (_languageAdapter != null) {
            _languageAdapter.registerDataSetObserver(_dataSetObserver);
        }
    }

    @Override
    public synchronized void onDetach() {
        Logger.v("BaseLanguageSpinnerAdapter", "onDetach()");
        super.onDetach();
        _isAttached = false;
        if (_languageAdapter != null) {
            _languageAdapter.unregisterDataSetObserver(_dataSetObserver);
        }
    }

    public void setItemTextColor(int color) {
        _spinnerItemTextColor = color;
    }

    public final void setInShortMode(boolean inShortMode) {
        if (_isInShortMode == inShortMode) {
            return;
        }
        _isInShortMode = inShortMode;
        // Only the closed view's text depends on short mode, so the list needs no rebuild, only a
        // change notice.
        notifyDataSetChanged();
    }

    public synchronized void setLanguageAdapter(LanguageAdapter languageAdapter) {
        if (_languageAdapter == languageAdapter) {
            return;
        }
        // Unregisters from the old adapter only when attached, since only then was it registered;
        // the same flag guards registering with the new one.
        if (_languageAdapter != null && _isAttached) {
            _languageAdapter.unregisterDataSetObserver(_dataSetObserver);
        }
        _languageAdapter = languageAdapter;
        if (_languageAdapter != null && _isAttached) {
            _languageAdapter.registerDataSetObserver(_dataSetObserver);
        }
        // Rebuilds even when the new adapter is null, which empties the list.
        notifyLanguageAdapterChanged();
    }

    public void notifyLanguageAdapterChanged() {
        _languages = doGetLanguages();
        notifyDataSetChanged();
    }

    public final View getViewInternal(final int position, View convertView, ViewGroup parent, boolean isDropDown) {
        TextView view;
        if (convertView == null) {
            // Recycled views are reused as they are, so the text color is applied only when a
            // closed-spinner view is first inflated.
            int layoutId = isDropDown ? R.layout.sherlock_spinner_dropdown_item : R.layout.sherlock_spinner_item;
            view = (TextView) _inflater.inflate(layoutId, parent, false);
            if (!isDropDown) {
                view.setTextColor(_spinnerItemTextColor);
            }
        } else {
            view = (TextView) convertView;
        }
        // The drop-down list always shows full names; short mode affects only the closed spinner.
        view.setText(getLanguageName(getItem(position), isDropDown ? false : _isInShortMode));
        return view;
    }

    public final List<LANGID> doGetLanguages() {
        // Reads the field once into a local so the null check and the getLanguages call see the
        // same adapter.
        LanguageAdapter adapter = _languageAdapter;
        if (adapter == null) {
            return Collections.emptyList();
        }
        // Sorts a fresh copy, so the collection returned by getLanguages is left untouched.
        List<LANGID> languages = new ArrayList<LANGID>(getLanguages(adapter));
        Collections.sort(languages, LANGUAGE_NAME_COMPARATOR);
        return languages;
    }

    public String getLanguageName(LANGID language, boolean isShortName) {
        if (language.Id == 0) {
            return _context.getString(_nullLanguageStringId);
        }

        // Short names are upper-cased; full names are returned as given.
        return isShortName ? language.ShortName().toUpperCase() : language.Name();
    }
}
