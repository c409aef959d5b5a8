/*
 * Builds the list for one brief translation card by stacking sub-adapters. It adds translations
 * when the card has any, otherwise a no-translation entry with the card heading, then suggestion
 * variants only when there are some. The order of addAdapter calls sets the order of the combined
 * list.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Context;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.lingvo.translation.UserRequestListener;

public final class BriefTranslationAdapter extends CompositeAdapter {
    public BriefTranslationAdapter(Context context, CMinicard briefTranslation, UserRequestListener userRequestListener) {
        CShortCard[] translations = briefTranslation.GetTranslations();
        if (translations.length > 0) {
            addAdapter(new TranslationAdapter(context, translations, userRequestListener));
        } else {
            addAdapter(new NoTranslationAdapter(context, briefTranslation.GetHeading().Heading));
        }

        CCardEntry[] suggestions = briefTranslation.GetVariants();
        if (suggestions.length > 0) {
            addAdapter(new SuggestionAdapter(context, suggestions, userRequestListener));
        }
    }
}
