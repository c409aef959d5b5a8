/*
 * Flat copy of a word with its language as a plain int id, for the native boundary.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CLanguageWord;

public class CSimpleLanguageWord {
    public final String Word;
    public final int LangId;

    public CSimpleLanguageWord(CLanguageWord word) {
        Word = word.Word;
        LangId = word.Language.Id;
    }
}
