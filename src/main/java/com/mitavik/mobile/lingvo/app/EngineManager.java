/*
 * Adapts older-style engine, dictionary and translation observers onto the Engine singleton. Each
 * older observer gets a wrapper that forwards Engine's events, and the maps keep those wrappers so
 * unregistering can remove the same instance from Engine. Engine-ready and failure callbacks are
 * posted to the UI handler, and each posted callback first checks that its observer is still
 * registered.
 */
package com.mitavik.mobile.lingvo.app;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.engine.DictionaryObserver;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.EngineException;
import com.mitavik.mobile.lingvo.engine.EngineInitializationObserver;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older engine manager over the Engine facade: observers of the older kind are wrapped into
 * Engine's observers. Engine events are delivered on the main thread.
 */
public final class EngineManager {
    /**
     * Concurrent set, because observers are added and removed on the UI thread while posted
     * callbacks read it.
     */
    private final Set<EngineObserver> engineObservers = ConcurrentHashMap.newKeySet();
    /**
     * Maps each older observer to its Engine wrapper; the same holds for translation observers
     * below.
     */
    private final Map<DictionariesObserver, DictionaryObserver> dictionariesObservers = new ConcurrentHashMap<>();
    private final Map<TranslationObserver, com.mitavik.mobile.lingvo.engine.TranslationObserver> translationObservers = new ConcurrentHashMap<>();

    EngineManager() {
    }

    /**
     * Null until the engine is loaded.
     */
    public ILingvoEngine getEngine() {
        // Read straight from Engine on each call; no copy is kept here.
        return Engine.getInstance().loadedEngine;
    }

    /**
     * The observer hears of the loaded engine once: at once (posted) when it is loaded already,
     * otherwise when loading ends, which this call starts if nobody has.
     */
    public void registerEngineObserver(final EngineObserver observer) {
        // Added before any notification is posted, so the membership check in the posted runnable
        // passes.
        engineObservers.add(observer);
        final Engine engine = Engine.getInstance();
        // Already loaded: notify through a post and start no loading.
        if (engine.isInitialized()) {
            notifyInitialized(observer);
            return;
        }
        // Registered before loading starts, so a load that finishes quickly still reaches this
        // observer.
        engine.registerDisposableEngineObserver(new EngineInitializationObserver() {
            @Override
            public void onSuccess() {
                notifyInitialized(observer);
            }

            @Override
            public void onFailure(final EngineException exception) {
                // Posted so that the observer hears of the failure on the UI thread.
                TaskExecutor.getInstance().uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips observers that were unregistered before the post ran.
                        if (engineObservers.contains(observer)) {
                            observer.onLingvoEngineException(new LingvoEngineException(exception));
                        }
                    }
                });
            }
        });
        // Each call that finds the engine not yet loaded submits its own load task off the UI
        // thread.
        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures reach the observer through onFailure above, so the exception is
                    // dropped here.
                    engine.tryToLoad();
                } catch (EngineException ignored) {
                    // Reported to the observers by the engine.
                }
            }
        });
    }

    public void unregisterEngineObserver(EngineObserver observer) {
        engineObservers.remove(observer);
    }

    public void registerDictionariesObserver(final DictionariesObserver observer) {
        DictionaryObserver dictionaryObserver = new DictionaryObserver() {
            @Override
            public void onTranslationDirectionChange() {
                observer.onLanguageChanged();
            }
        };
        // Kept so that unregisterDictionariesObserver can pass the same wrapper instance to
        // Engine.
        dictionariesObservers.put(observer, dictionaryObserver);
        Engine.getInstance().registerDictionaryObserver(dictionaryObserver);
    }

    public void unregisterDictionariesObserver(DictionariesObserver observer) {
        DictionaryObserver dictionaryObserver = dictionariesObservers.remove(observer);
        // Null when the observer was never registered, in which case Engine is not touched.
        if (dictionaryObserver != null) {
            Engine.getInstance().unregisterDictionaryObserver(dictionaryObserver);
        }
    }

    public void registerTranslationObserver(final TranslationObserver observer) {
        com.mitavik.mobile.lingvo.engine.TranslationObserver translationObserver = new com.mitavik.mobile.lingvo.engine.TranslationObserver() {
            @Override
            public void onArticleFound(TranslationRequest request) {
                observer.onCardFound(request.text, request.direction.languagePair, request.dictionaryName);
            }

            @Override
            public void onTranslationsFound(String query, List<CCardEntry> cardEntries) {
                // The direction is read from Engine when the event is delivered, because the event
                // does not carry one.
                observer.onTranslationFound(query, Engine.getInstance().getCurrentTranslationDirection().languagePair, cardEntries);
            }

            @Override
            public void onSuggestionsFound(String query, TranslationDirection direction, List<String> suggestions) {
                observer.onSuggestionsFound(query, direction.languagePair, suggestions);
            }
        };
        translationObservers.put(observer, translationObserver);
        Engine.getInstance().registerTranslationObserver(translationObserver);
    }

    public void unregisterTranslationObserver(TranslationObserver observer) {
        com.mitavik.mobile.lingvo.engine.TranslationObserver translationObserver = translationObservers.remove(observer);
        if (translationObserver != null) {
            Engine.getInstance().unregisterTranslationObserver(translationObserver);
        }
    }

    private void notifyInitialized(final EngineObserver observer) {
        TaskExecutor.getInstance().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ILingvoEngine engine = getEngine();
                // The engine is read again inside the posted runnable, and nothing is sent if it
                // is null or the observer has left.
                if (engine != null && engineObservers.contains(observer)) {
                    observer.onLingvoEngineInitialized(engine);
                }
            }
        });
    }
}
