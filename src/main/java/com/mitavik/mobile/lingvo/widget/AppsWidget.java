/*
 * Inflates an icon-and-label layout into itself and fills it from the AppsWidget styleable: index
 * 0 is the icon, 1 the label and 2 the link. A tap anywhere on the widget opens the link through
 * UriUtils, and the setters change the icon, label or link later.
 */
package com.mitavik.mobile.lingvo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.UriUtils;

public class AppsWidget extends LinearLayout
{
	private final ImageView _image;
	private final TextView _label;

	public AppsWidget(Context context)
	{
		this(context, null);
	}

	public AppsWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.lib_about_apps_widget, this);

		_image = (ImageView) findViewById(R.id.appsImageView);
		_label = (TextView) findViewById(R.id.appsTextView);
		// Attributes are skipped only when both child views are missing from the inflated layout.
		if (_label == null && _image == null)
			return;

		TypedArray parameters = context.obtainStyledAttributes(attrs, com.mitavik.mobile.lingvo.R.styleable.AppsWidget, 0, 0);
		_label.setText(parameters.getString(1));
		// Without an icon attribute, a fixed fallback drawable is used.
		_image.setImageResource(parameters.getResourceId(0, R.drawable.abs__ab_bottom_solid_dark_holo));
		setLink(parameters.getString(2));
		parameters.recycle();
	}

	public void setIcon(int resId)
	{
		_image.setImageResource(resId);
	}

	public void setLabel(int resId)
	{
		_label.setText(resId);
	}

	/**
	 * Each call replaces the click listener for the whole widget. A null link is checked at tap
	 * time, so the tap then does nothing.
	 */
	public void setLink(final String urlString)
	{
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (urlString == null)
					return;
				Uri uri = Uri.parse(urlString);
				UriUtils.openUri(getContext(), uri);
			}
		});
	}
}
