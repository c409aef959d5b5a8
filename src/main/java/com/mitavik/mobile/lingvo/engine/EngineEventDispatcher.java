/*
 * Holds four observer lists and the callback objects handed to the native engine. Each engine
 * callback wraps its arguments into app types and fans the event out to its list. Engine
 * initialization is reported once: success sets engineIsInitialized, notifies, then clears the
 * list, while failure notifies and clears without setting the flag. Registration and both
 * dispatches are synchronized on the dispatcher, so an observer either sees the flag or is already
 * in the list when a dispatch runs.
 */
package com.mitavik.mobile.lingvo.engine;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesManager;
import com.mitavik.mobile.android.lingvo.engine.IHistory;
import com.mitavik.mobile.android.lingvo.engine.ITranslationCallback;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.tools.data.Event;
import com.mitavik.mobile.lingvo.tools.data.ThreadSafeObservable;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;

import java.util.ArrayList;

/**
 * Turns the engine's callbacks into calls of the observers registered with Engine. Observers are
 * called on the UI thread. Engine initialization observers are called once, then dropped; one
 * registered after a successful initialization is told at once.
 */
public class EngineEventDispatcher {

    public final ThreadSafeObservable<DictionaryObserver> dictionaryObservable = new ThreadSafeObservable<>();
    public final ThreadSafeObservable<HistoryObserver> historyObservable = new ThreadSafeObservable<>();
    public final ThreadSafeObservable<TranslationObserver> translationObservable = new ThreadSafeObservable<>();
    public final ThreadSafeObservable<EngineInitializationObserver> engineObservable = new ThreadSafeObservable<>();
    /**
     * Volatile so that reads outside the synchronized methods see the latest value. It is set only
     * on success and never reset here.
     */
    public volatile boolean engineIsInitialized;

    /**
     * Maps the engine's three dictionary events: a language pair change calls
     * onTranslationDirectionChange, a group change calls onGroupChange, and a dictionaries change
     * calls onInstallation.
     */
    public final IDictionariesManager.Callback dictionaryCallback = new IDictionariesManager.Callback() {
        @Override
        public void OnCurrentLanguagePairChanged() {
            dictionaryObservable.notifyOnEvent(new Event<DictionaryObserver>() {
                @Override
                public void notify(DictionaryObserver observer) {
                    observer.onTranslationDirectionChange();
                }
            });
        }

        @Override
        public void OnGroupChanged() {
            dictionaryObservable.notifyOnEvent(new Event<DictionaryObserver>() {
                @Override
                public void notify(DictionaryObserver observer) {
                    observer.onGroupChange();
                }
            });
        }

        @Override
        public void OnDictionariesChanged() {
            dictionaryObservable.notifyOnEvent(new Event<DictionaryObserver>() {
                @Override
                public void notify(DictionaryObserver observer) {
                    observer.onInstallation();
                }
            });
        }
    };

    public final IHistory.Callback historyCallback = new IHistory.Callback() {
        @Override
        public void OnHistoryChanged() {
            historyObservable.notifyOnEvent(new Event<HistoryObserver>() {
                @Override
                public void notify(HistoryObserver observer) {
                    observer.onChange();
                }
            });
        }
    };

    public final ITranslationCallback translationCallback = new ITranslationCallback() {
        @Override
        public void OnCardFound(String heading, CLanguagePair pair, String dictionaryName) {
            // Built once before notifying, so every observer receives the same request object.
            final TranslationRequest request = new TranslationRequest(new TranslationDirection(pair), heading, dictionaryName);
            translationObservable.notifyOnEvent(new Event<TranslationObserver>() {
                @Override
                public void notify(TranslationObserver observer) {
                    observer.onArticleFound(request);
                }
            });
        }

        @Override
        public void OnTranslationsFound(final String query, CLanguagePair pair, final ArrayList<CCardEntry> cards) {
            translationObservable.notifyOnEvent(new Event<TranslationObserver>() {
                @Override
                public void notify(TranslationObserver observer) {
                    observer.onTranslationsFound(query, cards);
                }
            });
        }

        @Override
        public void OnSuggestionsFound(final String query, CLanguagePair pair, final ArrayList<String> suggestions) {
            // Built once and shared by all observers.
            final TranslationDirection direction = new TranslationDirection(pair);
            translationObservable.notifyOnEvent(new Event<TranslationObserver>() {
                @Override
                public void notify(TranslationObserver observer) {
                    observer.onSuggestionsFound(query, direction, suggestions);
                }
            });
        }
    };

    public void registerDictionariesObserver(DictionaryObserver observer) {
        dictionaryObservable.registerObserver(observer);
    }

    public void unregisterDictionariesObserver(DictionaryObserver observer) {
        dictionaryObservable.tryToUnregisterObserver(observer);
    }

    public void registerHistoryObserver(HistoryObserver observer) {
        historyObservable.registerObserver(observer);
    }

    public void unregisterHistoryObserver(HistoryObserver observer) {
        historyObservable.tryToUnregisterObserver(observer);
    }

    public void registerTranslationObserver(TranslationObserver observer) {
        translationObservable.registerObserver(observer);
    }

    public void unregisterTranslationObserver(TranslationObserver observer) {
        translationObservable.tryToUnregisterObserver(observer);
    }

    public synchronized void registerEngineObserver(EngineInitializationObserver observer) {
        // A late observer gets onSuccess straight away on the calling thread, not through the
        // observable, and is never stored.
        if (engineIsInitialized) {
            observer.onSuccess();
            return;
        }
        engineObservable.registerObserver(observer);
    }

    public synchronized void dispatchEngineInitializationSuccess() {
        // The flag is set before notifying, so any registration after this method sees it and
        // takes the direct path.
        engineIsInitialized = true;
        engineObservable.notifyOnEvent(new Event<EngineInitializationObserver>() {
            @Override
            public void notify(EngineInitializationObserver observer) {
                observer.onSuccess();
            }
        });
        // Success is reported once, so the notified observers are dropped.
        engineObservable.unregisterAll();
    }

    /**
     * The flag stays false, so observers registered after a failure wait in the list for a later
     * dispatch.
     */
    public synchronized void dispatchEngineInitializationFailure(final EngineException exception) {
        engineObservable.notifyOnEvent(new Event<EngineInitializationObserver>() {
            @Override
            public void notify(EngineInitializationObserver observer) {
                observer.onFailure(exception);
            }
        });
        engineObservable.unregisterAll();
    }
}
