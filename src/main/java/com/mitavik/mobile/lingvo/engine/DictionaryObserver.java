package com.mitavik.mobile.lingvo.engine;

/**
 * Engine dictionary events; an observer overrides only the events it needs.
 */
public interface DictionaryObserver {
    default void onGroupChange() {
    }

    default void onInstallation() {
    }

    default void onTranslationDirectionChange() {
    }
}
