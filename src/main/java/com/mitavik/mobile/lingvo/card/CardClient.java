/*
 * Handles card requests without acting on them: the OnCardRequestListener callbacks for URLs,
 * sounds and articles do nothing, the minicard and abbreviation lookups return an empty string for
 * any input, and onCardViewLoaded does nothing.
 */
package com.mitavik.mobile.lingvo.card;

import android.net.Uri;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;

public class CardClient implements OnCardRequestListener {
    @Override
    public void onUrlRequest(Uri url) {

    }

    public String getMinicardText(String dict, int direction, String query) {
        return "";
    }

    @Override
    public void onSoundRequest(String path, String query) {

    }

    @Override
    public void onArticleRequest(String dict, CLanguagePair direction, String query) {

    }

    public String getAbbreviationText(String abbr, String dict) {
        return "";
    }

    public void onCardViewLoaded(CardView cardView) {

    }
}
