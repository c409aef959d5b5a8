package com.mitavik.mobile.ocr4;

/**
 * A recognition language given by the user: a language id with its own words file.
 */
public interface IRecognitionLanguage {
    int getLanguageId();

    String getFileName();

    boolean hasDictionary();

    boolean hasKeywords();

    boolean isLanguagesGroup();
}
