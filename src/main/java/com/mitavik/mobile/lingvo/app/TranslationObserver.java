/*
 * Receives the outcome of an engine lookup for a query and language pair: a found card's summary,
 * matching card entries, or suggestion strings.
 */
package com.mitavik.mobile.lingvo.app;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;

import java.util.List;

public interface TranslationObserver {
    void onCardFound(String query, CLanguagePair languagePair, String summary);

    void onTranslationFound(String query, CLanguagePair languagePair, List<CCardEntry> phraseList);

    void onSuggestionsFound(String query, CLanguagePair languagePair, List<String> suggestionList);
}
