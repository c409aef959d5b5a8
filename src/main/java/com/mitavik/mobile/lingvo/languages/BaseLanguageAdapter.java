/*
 * Holds a map from each source language to its translation targets and serves read-only views of
 * it, while keeping a set of data-set observers. Subclasses build the map in createLanguageMap,
 * and invalidateLanguageMap swaps the new map in and tells every registered observer. The first
 * observer to register triggers onAttach, and removing the last one triggers onDetach, so
 * subclasses can start and stop their work only while someone is listening.
 */
package com.mitavik.mobile.lingvo.languages;

import android.database.DataSetObserver;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.utils.Observable;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public abstract class BaseLanguageAdapter implements LanguageAdapter {

    /*
     * Mapping between source languages and list of their translation targets. Key set of the
     * mapping also represents list of source languages.
     * Target can be presented with null value. It is actually no targets.
     */
    public Map<LANGID, Collection<LANGID>> _languageMap = Collections.emptyMap();

    /**
     * Turns changes in the observer count into lifecycle calls: going from zero to one observer
     * calls onAttach, and going from one to zero calls onDetach, with the count check and the
     * callback done under the same lock as the registration.
     */
    public final Observable<DataSetObserver> _dataSetObservable = new Observable<DataSetObserver>() {
        @Override
        public synchronized void registerObserver(DataSetObserver observer) {
            super.registerObserver(observer);
            if (getObserverCount() == 1) {
                // Activate
                BaseLanguageAdapter.this.onAttach();
            }
        }

        @Override
        public synchronized void unregisterObserver(DataSetObserver observer) {
            super.unregisterObserver(observer);
            if (getObserverCount() == 0) {
                // Deactivate
                BaseLanguageAdapter.this.onDetach();
            }
        }
    };

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        _dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        _dataSetObservable.unregisterObserver(observer);
    }

    @Override
    public Collection<LANGID> getSourceLanguages() {
        return Collections.unmodifiableCollection(_languageMap.keySet());
    }

    @Override
    public Collection<LANGID> getTargetLanguages(LANGID sourceLanguage) {
        Collection<LANGID> targets = _languageMap.get(sourceLanguage);
        // A source that is absent from the map, or mapped to null, yields an empty list instead of
        // null.
        return (targets == null) ? Collections.<LANGID>emptyList() : Collections.unmodifiableCollection(targets);
    }

    @Override
    public boolean isReversible(LANGID sourceLanguage, LANGID targetLanguage) {
        // A pair is reversible when the target, looked up as a source, lists the original source
        // among its targets; if X maps to {Y} and Y maps to {X}, isReversible(X, Y) is true.
        return getTargetLanguages(targetLanguage).contains(sourceLanguage);
    }

    public void notifyDataSetChanged() {
        for (DataSetObserver observer : _dataSetObservable.getObservers()) {
            observer.onChanged();
        }
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public abstract Map<LANGID, Collection<LANGID>> createLanguageMap();

    /**
     * Must be called after the data behind createLanguageMap changes; until then every getter
     * keeps serving the previous map.
     */
    public final void invalidateLanguageMap() {
        Map<LANGID, Collection<LANGID>> languageMap = createLanguageMap();
        // Avoid null values
        _languageMap = (languageMap == null) ? Collections.<LANGID, Collection<LANGID>>emptyMap() : languageMap;
        notifyDataSetChanged();
    }
}
