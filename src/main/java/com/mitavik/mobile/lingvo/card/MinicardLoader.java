/*
 * Loads the minicards for one heading on a background thread. onStartLoading hands back the cached
 * list at once, or starts a load only when a heading was given. deliverResult caches the list and
 * feeds each minicard to the listener before passing the list to the loader framework; onReset
 * drops the cache. A load returns null when the engine fails and an empty list when the languages
 * are unknown.
 */
package com.mitavik.mobile.lingvo.card;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.EngineException;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Looks a heading up in the engine (waiting for it to load) and delivers its minicards; the
 * loader made without a heading loads nothing.
 */
public class MinicardLoader extends AsyncTaskLoader<List<CMinicard>> {
    /**
     * Called once per minicard on every delivery, including a cached re-delivery on restart.
     */
    public interface OnMinicardLoadListener {
        void onMinicardLoad(CMinicard minicard);
    }

    private final String heading;
    private final CLanguagePair languagePair;
    private final CMinicardParameters parameters;
    private final OnMinicardLoadListener listener;
    /**
     * The cache. Null means nothing is loaded yet, or the last load returned null, so the next
     * start loads again.
     */
    private List<CMinicard> minicards;

    public MinicardLoader(Context context) {
        this(context, null, null, null, null);
    }

    public MinicardLoader(Context context, String heading, CLanguagePair languagePair,
                          CMinicardParameters parameters, OnMinicardLoadListener listener) {
        super(context);
        this.heading = heading;
        this.languagePair = languagePair;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    protected void onStartLoading() {
        // A restart re-delivers the cached list without touching the engine.
        if (minicards != null) {
            deliverResult(minicards);
        } else if (heading != null) {
            forceLoad();
        }
    }

    @Override
    public List<CMinicard> loadInBackground() {
        try {
            return Engine.getLoadedInstance().getBriefTranslations(heading, new TranslationDirection(languagePair), parameters);
        } catch (EngineException e) {
            Logger.w("MinicardLoader", "Engine is not loaded: " + e);
            // Null is cached as "nothing", so the next onStartLoading retries instead of reusing a
            // failure.
            return null;
        } catch (IllegalArgumentException e) {
            Logger.w("MinicardLoader", "Unknown languages: " + languagePair);
            // An empty list, unlike null, is cached, so a restart does not ask the engine again.
            return Collections.emptyList();
        }
    }

    @Override
    public void deliverResult(List<CMinicard> result) {
        minicards = result;
        // A null result skips the listener but is still cached and passed on.
        if (listener != null && result != null) {
            for (CMinicard minicard : result) {
                listener.onMinicardLoad(minicard);
            }
        }
        super.deliverResult(result);
    }

    @Override
    protected void onReset() {
        // Cancels any load still running before the cache is cleared.
        cancelLoad();
        minicards = null;
    }
}
