package com.mitavik.mobile.android.lingvo.engine;

import java.util.ArrayList;

/**
 * Called by the translator with the outcome of a Translate... request.
 */
public interface ITranslationCallback {
    void OnCardFound(String heading, CLanguagePair pair, String dictionaryName);

    void OnTranslationsFound(String query, CLanguagePair pair, ArrayList<CCardEntry> cards);

    void OnSuggestionsFound(String query, CLanguagePair pair, ArrayList<String> suggestions);
}
