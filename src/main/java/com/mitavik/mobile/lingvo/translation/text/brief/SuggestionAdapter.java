/*
 * A single-row adapter that shows the whole suggestion array in one
 * BriefTranslationSuggestionsView built with the shared request listener. The row reports
 * IGNORE_ITEM_VIEW_TYPE, which CompositeAdapter passes through unchanged. An existing convertView
 * is returned as it is, without being rebound to the current suggestions.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.lingvo.translation.UserRequestListener;

public final class SuggestionAdapter extends BaseAdapter {
    public Context context;
    public CCardEntry[] suggestions;
    public UserRequestListener userRequestListener;

    public SuggestionAdapter(Context context, CCardEntry[] suggestions, UserRequestListener userRequestListener) {
        this.context = context;
        this.suggestions = suggestions;
        this.userRequestListener = userRequestListener;
    }

    @Override
    public Object getItem(int location) {
        // The only row represents the whole array, so the array is returned for any position.
        return suggestions;
    }

    @Override
    public int getItemViewType(int position) {
        // The list does not recycle views of this type, so rows from other adapters are never
        // offered here as convertView.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Adds one slot to the composite's view-type total even though this adapter's row never
        // uses a type index.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BriefTranslationSuggestionsView suggestionsView = (BriefTranslationSuggestionsView) convertView;
        if (suggestionsView == null) {
            suggestionsView = new BriefTranslationSuggestionsView(context, suggestions, userRequestListener);
        }
        return suggestionsView;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
