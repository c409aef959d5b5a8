package com.mitavik.mobile.android.lingvo.engine;

/**
 * Words of a card handed back to the translator; only the engine's own array is accepted.
 */
public interface ILanguageWordsArray {
}
