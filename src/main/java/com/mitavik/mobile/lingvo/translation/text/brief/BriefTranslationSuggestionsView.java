/*
 * Wrapping flex layout that shows each suggestion's Heading as a clickable chip, built entirely in
 * the constructor. Tapping a chip sends a detailed-translation request with that entry's language
 * and heading to the given listener. The presenter's listener uses such a request to open the full
 * translation and close the overlay.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.UserRequestListener;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

public final class BriefTranslationSuggestionsView extends FlexboxLayout {
	public BriefTranslationSuggestionsView(Context context, CCardEntry[] suggestions,
	                                       UserRequestListener userRequestListener) {
		super(context);
		setFlexWrap(FlexWrap.WRAP);
		removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		for (final CCardEntry suggestion : suggestions) {
			// Inflating with this view as parent, but without attaching, gives the chip the
			// flexbox layout parameters; addView then attaches it in suggestion order.
			TextView suggestionView = (TextView) layoutInflater.inflate(R.layout.view_suggestion, this, false);
			suggestionView.setText(suggestion.Heading);
			suggestionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TranslationRequest translationRequest =
							new TranslationRequest(new TranslationDirection(suggestion.Language), suggestion.Heading);
                    userRequestListener.onDetailedTranslationRequest(translationRequest);
				}
			}
                    );
			addView(suggestionView);
		}
	}
}
