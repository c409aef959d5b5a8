package com.mitavik.mobile.android.lingvo.engine;

import java.util.ArrayList;

/**
 * The engine's set of loaded dictionaries, grouped by language pair, and its current pair.
 */
public interface IDictionariesManager {

    /**
     * Called by the engine after a change of the current pair, of a group, or of the loaded
     * dictionaries.
     */
    interface Callback {
        void OnCurrentLanguagePairChanged();

        void OnGroupChanged();

        void OnDictionariesChanged();
    }

    CLanguagePair GetCurrentLanguagePair();

    void SetCurrentLanguagePair(CLanguagePair pair);

    boolean HasEnabledAndLicensedDictionaries();

    boolean HasEnabledAndLicensedDictionaries(CLanguagePair pair);

    boolean GetActiveLanguages(ArrayList<CLanguagePair> outPairs);

    boolean GetEnabledLanguages(ArrayList<CLanguagePair> outPairs);

    IDictionary Dictionary(String name);

    IDictionariesGroup Group(CLanguagePair pair);

    boolean HasLanguagePair(CLanguagePair pair);

    boolean HasDictionary(String name);

    void DeleteDictionaries(ArrayList<String> names);

    void LoadFromFolders(ArrayList<String> folders);

    void SetCallback(Callback callback);
}
