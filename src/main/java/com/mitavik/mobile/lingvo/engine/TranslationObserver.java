package com.mitavik.mobile.lingvo.engine;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;

import java.util.List;

/**
 * Results of the engine's translate requests: an article, lemmas to choose from, or suggestions.
 */
public interface TranslationObserver {
    void onArticleFound(TranslationRequest translationRequest);

    void onTranslationsFound(String query, List<CCardEntry> cardEntries);

    void onSuggestionsFound(String query, TranslationDirection direction, List<String> suggestions);
}
