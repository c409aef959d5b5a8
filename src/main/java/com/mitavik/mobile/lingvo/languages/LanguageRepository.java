/*
 * Builds lists of translation directions by kind on demand, from the engine and, for ALL, from the
 * product repository, and returns a new list on each call. One shared instance, created by the
 * first getInstance, registers with the engine at construction. Each dictionary group change,
 * installation or change of the current direction becomes changeEvent, which notifyOnEvent sends
 * to every registered observer.
 */
package com.mitavik.mobile.lingvo.languages;

import com.mitavik.mobile.lingvo.engine.DictionaryObserver;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.shop.model.Dictionary;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.tools.data.Event;
import com.mitavik.mobile.lingvo.tools.data.ThreadSafeObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Translation directions by purpose, read from the engine (and, for ALL, from the product list).
 * Observers hear of every change of the engine's dictionaries or current direction.
 */
public final class LanguageRepository extends ThreadSafeObservable<LanguageRepository.Observer> {

    public enum TranslationDirections {
        /** Directions with active dictionaries. */
        TEXT,
        /** Directions with installed (enabled) dictionaries. */
        INSTALLED,
        /** Text directions whose source language can be recognized in images. */
        GRAPHIC,
        /** Any direction, then the directions of installed dictionaries and of all packages. */
        ALL
    }

    public interface Observer {
        void onChange();
    }

    public static LanguageRepository instance;

    /**
     * Its notify only calls onChange, so observers learn that something changed, not what.
     */
    public final Event<Observer> changeEvent = new Event<Observer>() {
        @Override
        public void notify(Observer observer) {
            observer.onChange();
        }
    };

    public final DictionaryObserver dictionaryObserver = new DictionaryObserver() {
        @Override
        public void onGroupChange() {
            notifyOnEvent(changeEvent);
        }

        @Override
        public void onInstallation() {
            notifyOnEvent(changeEvent);
        }

        @Override
        public void onTranslationDirectionChange() {
            notifyOnEvent(changeEvent);
        }
    };

    public static synchronized LanguageRepository getInstance() {
        if (instance == null) {
            instance = new LanguageRepository();
        }
        return instance;
    }

    public LanguageRepository() {
        Engine.getInstance().registerDictionaryObserver(dictionaryObserver);
    }

    /**
     * Before the engine is loaded no engine direction exists, so the lists are empty (ALL keeps the
     * any-direction and the package directions).
     */
    public List<TranslationDirection> getTranslationDirections(TranslationDirections kind) {
        boolean engineIsLoaded = Engine.getInstance().isInitialized();
        List<TranslationDirection> result = new ArrayList<>();
        switch (kind) {
            case TEXT:
                if (engineIsLoaded) {
                    result.addAll(Engine.getInstance().getActiveTranslationDirections());
                }
                break;
            case INSTALLED:
                if (engineIsLoaded) {
                    result.addAll(Engine.getInstance().getEnabledTranslationDirections());
                }
                break;
            case GRAPHIC:
                // GRAPHIC is TEXT filtered: a direction stays only if its source language does not
                // report recognition as unavailable, so it is empty whenever TEXT is.
                for (TranslationDirection direction : getTranslationDirections(TranslationDirections.TEXT)) {
                    if (!direction.sourceLanguage.recognitionIsUnavailable()) {
                        result.add(direction);
                    }
                }
                break;
            case ALL:
                // ANY always comes first and the rest keep their order. Example: installed [EN-DE]
                // and packages giving [EN-DE, EN-FR] yield [ANY, EN-DE, EN-FR].
                result.add(TranslationDirection.ANY);
                addAbsent(result, getTranslationDirections(TranslationDirections.INSTALLED));
                List<TranslationDirection> packageDirections = new ArrayList<>();
                for (Package pack : ProductRepository.getInstance().getPackages()) {
                    for (Dictionary dictionary : pack.dictionaries) {
                        packageDirections.add(dictionary.translationDirection);
                    }
                }
                addAbsent(result, packageDirections);
                break;
            default:
                // A constant added to the enum without a case here fails with this exception
                // instead of returning an empty list.
                throw new IllegalArgumentException("Not handled directions " + kind);
        }
        return result;
    }

    public static void addAbsent(List<TranslationDirection> to, List<TranslationDirection> from) {
        for (TranslationDirection direction : from) {
            // Skips nulls and directions already present by equals, keeping the first occurrence
            // and the order of both lists; each check scans the target list.
            if (direction != null && !to.contains(direction)) {
                to.add(direction);
            }
        }
    }
}
