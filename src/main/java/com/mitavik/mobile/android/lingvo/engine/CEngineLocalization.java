package com.mitavik.mobile.android.lingvo.engine;

/**
 * Holds the application's localization of the engine's texts (language names).
 */
public class CEngineLocalization {

    public interface Adapter {
        /**
         * Returns the localized name of an engine language id, or null when it has none.
         */
        String GetLanguageName(int langId);
    }

    private static volatile Adapter adapter;

    public static void SetAdapter(Adapter localizationAdapter) {
        adapter = localizationAdapter;
    }

    public static String LanguageName(int langId) {
        Adapter current = adapter;
        return current == null ? null : current.GetLanguageName(langId);
    }
}
