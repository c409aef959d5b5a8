package com.mitavik.mobile.lingvo.card;

import android.net.Uri;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;

public interface OnCardRequestListener {
    void onArticleRequest(String heading, CLanguagePair languagePair, String dictionary);

    void onSoundRequest(String soundArchive, String soundFile);

    void onUrlRequest(Uri uri);
}
