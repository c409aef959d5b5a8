/*
 * List adapter for a fixed menu of eight rows, each an icon resource and a label resource, built
 * once in the constructor. getView reuses a recycled row when one is offered, otherwise it
 * inflates more_list_row, and then binds the item at that position. The order of the rows has to
 * match the position switch in AboutListMenuFragment's listener.
 */
package com.mitavik.mobile.lingvo.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;

import java.util.ArrayList;
import java.util.List;

public class AboutListAdapter extends BaseAdapter{

	/**
	 * Used to get the LayoutInflater for new rows.
	 */
	private final Context _context;
	private final List<Item> _items;

	// Holds the icon and label resources of a menu row.
    private class Item {

		private final int _imageResource;
		private final int _textResource;

		public Item(int imageResource, int textResource) {
			_imageResource = imageResource;
			_textResource = textResource;
		}

		public int getImageResource() {
			return _imageResource;
		}

		public int getTextResource() {
			return _textResource;
		}
	}

    public AboutListAdapter(Context context) {
		super();

		_context = context;
		_items = initializeList();
	}

    @Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {

		// Out-of-range positions return null instead of throwing, and getView then leaves that row
		// unbound.
		if (position < 0 || getCount() <= position) {
			return null;
		}

		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, which works because the list never changes after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Inflates only when no recycled row is offered; attachToRoot is false because the
		// ListView adds the row itself.
		if (view == null) {
			LayoutInflater li = LayoutInflater.from(_context);
			view = li.inflate(R.layout.more_list_row, parent, false);
		}

		TextView text = (TextView) view.findViewById(R.id.textView);
		ImageView image = (ImageView) view.findViewById(R.id.imageView);

		Item item = (Item) getItem(position);

		if (item != null) {
			text.setText(item.getTextResource());
			image.setImageResource(item.getImageResource());
		}
		return view;
	}

	/**
	 * The order here fixes positions 0 to 7, and AboutListMenuFragment maps the same numbers to
	 * actions, so reordering means changing both.
	 */
	private List<Item> initializeList() {
		List<Item> items = new ArrayList<Item>();

		Item settingsItem = new Item(R.drawable.ic_settings, R.string.label_settings);
		items.add(settingsItem);

		Item faqItem = new Item(R.drawable.ic_question, R.string.label_faq);
		items.add(faqItem);

		Item supportItem = new Item(R.drawable.ic_support, R.string.label_support);
		items.add(supportItem);

		Item rateItem = new Item(R.drawable.ic_rate_app, R.string.label_rate);
		items.add(rateItem);

		Item shareItem = new Item(R.drawable.ic_recommendation, R.string.label_share);
		items.add(shareItem);

		Item facebookItem = new Item(R.drawable.ic_facebook_original, R.string.label_facebook);
		items.add(facebookItem);

		Item twitterItem = new Item(R.drawable.ic_twitter_original, R.string.label_twitter);
		items.add(twitterItem);

		Item aboutItem = new Item(R.drawable.ic_about_app, R.string.label_about);
		items.add(aboutItem);

		return items;
	}
}
