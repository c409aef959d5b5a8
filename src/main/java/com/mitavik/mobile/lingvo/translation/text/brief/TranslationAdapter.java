/*
 * Supplies one row per CShortCard, each shown in a BriefTranslationView that sends taps to the
 * shared listener. Views are reused when the list offers one and are rebound to the card at the
 * requested position on every call.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.lingvo.translation.UserRequestListener;

/**
 * Represents list of translations.
 */
public final class TranslationAdapter extends BaseAdapter {
    public final Context context;
    public final CShortCard[] translations;
    public final UserRequestListener userRequestListener;

    /* Construction */

    public TranslationAdapter(Context context, CShortCard[] translations, UserRequestListener userRequestListener) {
        this.context = context;
        this.translations = translations;
        this.userRequestListener = userRequestListener;
    }

    /* Implemented methods */

    @Override
    public int getCount() {
        // translations must be non-null. An empty array gives zero rows, which CompositeAdapter
        // then skips when locating positions.
        return translations.length;
    }

    @Override
    public Object getItem(int position) {
        return translations[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects the list to offer only views made here. Within a CompositeAdapter, this
        // adapter's single default view type is offset so it does not collide with other adapters'
        // types.
        BriefTranslationView translationView = (BriefTranslationView) convertView;
        if (translationView == null) {
            translationView = new BriefTranslationView(context, userRequestListener);
        }
        // Rebinding on every call keeps a reused view's text, sound button and click handlers on
        // the current card.
        translationView.setTranslation(translations[position]);
        return translationView;
    }
}
