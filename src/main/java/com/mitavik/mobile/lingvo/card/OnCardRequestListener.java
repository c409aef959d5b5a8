package com.mitavik.mobile.lingvo.card;

import android.net.Uri;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;

/**
 * Requests a card makes of its host: an outside link, a sound, another article.
 */
public interface OnCardRequestListener {
    void onUrlRequest(Uri uri);

    void onSoundRequest(String soundArchive, String soundFile);

    void onArticleRequest(String heading, CLanguagePair languagePair, String dictionary);
}
