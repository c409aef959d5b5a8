/*
 * Entry point to the engine's parts, as returned by CEngineHolder.GetLingvoEngine after a
 * successful Initialize.
 */
package com.mitavik.mobile.android.lingvo.engine;

public interface ILingvoEngine {
    IDictionariesManager Dictionaries();

    ITranslator Translator();

    IDictionariesWordList WindowWordList();

    IHistory History();

    ILicenseManager GetLicenseManager();

    ISoundEngine GetSoundEngine();

    ICardDocument CreateCardDocument();

    void LoadConfiguration();

    void SaveConfiguration();
}
