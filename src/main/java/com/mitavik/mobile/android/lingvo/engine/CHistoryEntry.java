/*
 * A history record: the constructor wraps the text and pair in a new CCardEntry and keeps the
 * dictionary name beside it.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;

public class CHistoryEntry implements Serializable {
    public CCardEntry CardEntry;
    public String DictionaryName;

    public CHistoryEntry(String text, CLanguagePair language, String dictionaryName) {
        CardEntry = new CCardEntry(text, language);
        DictionaryName = dictionaryName;
    }
}
