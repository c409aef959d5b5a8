/*
 * A word tagged with its language, as passed to ITranslator.TranslateWordFromCard.
 */
package com.mitavik.mobile.android.lingvo.engine;

public class CLanguageWord {
    public String Word;
    public LANGID Language;

    public CLanguageWord(String word, LANGID language) {
        Word = word;
        Language = language;
    }
}
