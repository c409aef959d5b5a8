/*
 * Keeps the word, language pair and dictionary form of article URIs by converting to and from
 * TranslationRequest and delegating the encoding to tools.LingvoUriUtils.
 */
package com.mitavik.mobile.lingvo.utils;

import android.net.Uri;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;

/**
 * The older article and sound URI calls, in the format of tools.LingvoUriUtils.
 */
public final class LingvoUriUtils {
    public static Uri encodeSoundUri(String soundArchive, String soundName) {
        return com.mitavik.mobile.lingvo.tools.LingvoUriUtils.encodeSoundUri(soundArchive, soundName);
    }

    public static Uri encodeArticleUri(String word, CLanguagePair direction, String dictionary) {
        // The language pair is wrapped in a TranslationDirection; word and dictionary pass through
        // unchanged.
        return com.mitavik.mobile.lingvo.tools.LingvoUriUtils.encodeTranslationUri(
                new TranslationRequest(new TranslationDirection(direction), word, dictionary));
    }

    /**
     * Null when the URI is no article URI.
     */
    public static ArticleRequest decodeArticleUri(Uri articleUri) {
        // A null URI yields null without calling the decoder, as does a URI the decoder turns into
        // null; otherwise text, language pair and dictionary name are copied out.
        TranslationRequest request = articleUri == null ? null
                : com.mitavik.mobile.lingvo.tools.LingvoUriUtils.decodeTranslationUri(articleUri);
        return request == null ? null : new ArticleRequest(request.text, request.direction.languagePair, request.dictionaryName);
    }
}
