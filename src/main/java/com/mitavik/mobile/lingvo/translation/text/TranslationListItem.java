/*
 * Immutable pair holding a list entry's source text and its translation, as read by
 * TranslationView.setData.
 */
package com.mitavik.mobile.lingvo.translation.text;

public final class TranslationListItem {
    public final String translatedText;
    public final String translation;

    public TranslationListItem(String translatedText, String translation) {
        this.translatedText = translatedText;
        this.translation = translation;
    }
}
