/*
 * Result kinds of a translation request, decoded from native integer codes.
 */
package com.mitavik.mobile.android.lingvo.engine;

public enum TTranslationResult {
    NOTHING_FOUND, CARD_FOUND, TRANSLATIONS_FOUND, SUGGESTIONS_FOUND;

    public static TTranslationResult FromNative(int value) {
        // Indexes values() by the code, so 2 gives TRANSLATIONS_FOUND; reordering the constants
        // changes the mapping, and a code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}
