package com.mitavik.mobile.lingvo.languages;

import android.database.DataSetObserver;

import com.mitavik.mobile.android.lingvo.engine.LANGID;

import java.util.Collection;

/**
 * The language pairs a chooser offers: sources, and the targets of each source.
 */
public interface LanguageAdapter {
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    Collection<LANGID> getSourceLanguages();

    Collection<LANGID> getTargetLanguages(LANGID sourceLanguage);

    boolean isReversible(LANGID sourceLanguage, LANGID targetLanguage);
}
