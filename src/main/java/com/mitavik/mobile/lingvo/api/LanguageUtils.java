package com.mitavik.mobile.lingvo.api;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

/**
 * Language ids of the older screens, read off the Language model.
 */
public final class LanguageUtils {
    /**
     * The id of the language with the given ISO code.
     */
    public static int toLangId(String code) {
        return Language.getByCode(code).id;
    }

    /**
     * Throws IllegalArgumentException for a language that cannot be recognized.
     */
    public static RecognitionLanguage convertLangidToRecognitionLanguage(int langId) {
        Language language = Language.getById(langId);
        if (language.recognitionIsUnavailable()) {
            throw new IllegalArgumentException("No recognition language for " + langId);
        }
        return language.recognitionLanguage;
    }

    /**
     * 0 stands for no language.
     */
    public static int getLanguageCode(LANGID language) {
        return language == null ? 0 : language.Id;
    }
}
