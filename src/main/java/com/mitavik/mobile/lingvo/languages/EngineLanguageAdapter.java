/*
 * Builds the map from each source language to its target languages, using the engine's active
 * translation directions. Targets are grouped under each source in the order the engine lists
 * them. While attached, the adapter listens for engine initialization and for dictionary group or
 * installation changes, and invalidates the map on each so the base adapter rebuilds it. Changing
 * the filter also invalidates the map. Before the engine is initialized the map is empty.
 */
package com.mitavik.mobile.lingvo.languages;

import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.app.EngineObserver;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.engine.DictionaryObserver;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The language pairs that have active dictionaries in the engine; the RECOGNITION filter keeps
 * only pairs whose source language can be recognized in images. Follows the engine while in use.
 */
public class EngineLanguageAdapter extends BaseLanguageAdapter {
    public enum LanguageFilter {
        NONE,
        RECOGNITION
    }

    private LanguageFilter languageFilter;

    /**
     * Both observers are held in fields so the same instances can be unregistered in onDetach.
     */
    private final EngineObserver engineObserver = new EngineObserver() {
        @Override
        protected void onLingvoEngineInitialized(ILingvoEngine engine) {
            invalidateLanguageMap();
        }
    };

    private final DictionaryObserver dictionaryObserver = new DictionaryObserver() {
        @Override
        public void onGroupChange() {
            invalidateLanguageMap();
        }

        @Override
        public void onInstallation() {
            invalidateLanguageMap();
        }
    };

    public EngineLanguageAdapter(LanguageFilter languageFilter) {
        this.languageFilter = languageFilter;
    }

    public void setLanguageFilter(LanguageFilter languageFilter) {
        if (this.languageFilter != languageFilter) {
            this.languageFilter = languageFilter;
            invalidateLanguageMap();
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        Lingvo.getEngineManager().registerEngineObserver(engineObserver);
        Engine.getInstance().registerDictionaryObserver(dictionaryObserver);
        // Changes that happened while detached were not heard, so the map is invalidated on every
        // attach.
        invalidateLanguageMap();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Lingvo.getEngineManager().unregisterEngineObserver(engineObserver);
        Engine.getInstance().unregisterDictionaryObserver(dictionaryObserver);
    }

    @Override
    public Map<LANGID, Collection<LANGID>> createLanguageMap() {
        // A LinkedHashMap keeps sources in first-seen order. For example, directions en→ru, de→ru,
        // en→fr give {en: [ru, fr], de: [ru]}.
        Map<LANGID, Collection<LANGID>> languageMap = new LinkedHashMap<>();
        Engine engine = Engine.getInstance();
        // An empty map is returned rather than a failure; the engine observer triggers a rebuild
        // once the engine is ready.
        if (!engine.isInitialized()) {
            return languageMap;
        }
        for (TranslationDirection direction : engine.getActiveTranslationDirections()) {
            if (languageFilter == LanguageFilter.RECOGNITION && direction.sourceLanguage.recognitionIsUnavailable()) {
                continue;
            }
            Collection<LANGID> targets = languageMap.get(direction.languagePair.HeadingsLangId);
            if (targets == null) {
                targets = new ArrayList<>();
                languageMap.put(direction.languagePair.HeadingsLangId, targets);
            }
            targets.add(direction.languagePair.ContentsLangId);
        }
        return languageMap;
    }
}
