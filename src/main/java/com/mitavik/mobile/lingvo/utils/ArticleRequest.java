/*
 * Holds one article lookup in final fields: the word, its language pair and dictionary name, as
 * LingvoUriUtils decodes them.
 */
package com.mitavik.mobile.lingvo.utils;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;

public final class ArticleRequest {
    public final String word;
    public final CLanguagePair direction;
    public final String dictionary;

    public ArticleRequest(String word, CLanguagePair direction, String dictionary) {
        this.word = word;
        this.direction = direction;
        this.dictionary = dictionary;
    }
}
