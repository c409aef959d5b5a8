/*
 * Older-style listener, told when the translation direction changes.
 */
package com.mitavik.mobile.lingvo.app;

public interface DictionariesObserver {
    void onLanguageChanged();
}
