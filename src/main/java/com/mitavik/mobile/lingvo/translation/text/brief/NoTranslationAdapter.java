/*
 * List adapter with exactly one row that shows the heading and can't be selected: both enable
 * checks return false, and the single item is the heading string itself.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;

/**
 * One disabled row: the looked-up heading with a "word not found" note.
 */
public final class NoTranslationAdapter extends BaseAdapter {
    public final Context context;
    public final String heading;

    public NoTranslationAdapter(Context context, String heading) {
        this.context = context;
        this.heading = heading;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return heading;
    }

    @Override
    public long getItemId(int position) {
        // With a single row the position, always 0 here, serves as its id.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates only when no recycled row is offered; the text is set below either way, so
            // a reused row shows this adapter's heading.
            view = LayoutInflater.from(context).inflate(R.layout.view_no_translation, parent, false);
        }
        ((TextView) view.findViewById(R.id.translatedText)).setText(heading);
        return view;
    }
}
