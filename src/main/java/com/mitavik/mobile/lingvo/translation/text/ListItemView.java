/*
 * A text view for a single word, with uniform padding from a dimension resource and a font size
 * taken from a TextSize value.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.mitavik.mobile.lingvo.market.R;

/**
 * Вью, показывающая единственное слово
 */

public final class ListItemView extends AppCompatTextView {

	public TextSize textSize;

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.wordListPadding);
		setPadding(padding, padding, padding, padding);
	}

	public void setSize(TextSize textSize) {
		// Skips the work when the same size is set again; a null argument returns early only while
		// no size is stored yet.
		if (this.textSize == textSize) {
			return;
		}
		this.textSize = textSize;

		// Pixels are used because sizeInPixels already holds a resolved dimension.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.sizeInPixels);
	}
}
