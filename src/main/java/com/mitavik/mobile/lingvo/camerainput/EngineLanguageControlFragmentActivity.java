/*
 * Keeps a language chooser view in step with the dictionary engine's current language pair, in
 * both directions. Engine start-up, adapter data changes and dictionary language events all lead
 * to handleEngineLanguageChanged. That method copies the engine's pair into the chooser when the
 * activity is bound to the engine language or has not loaded a pair yet. A selection change in the
 * chooser goes through handleSelectedLanguageChanged, which writes the pair back to the engine
 * only when bound and then reports it to subclasses through onSelectedLanguageChanged. The
 * chooser's view state and both flags survive recreation through the saved-instance bundle.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.api.LanguageUtils;
import com.mitavik.mobile.lingvo.app.DictionariesObserver;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.languages.EngineLanguageAdapter;
import com.mitavik.mobile.lingvo.languages.LanguageChooser;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;

abstract class EngineLanguageControlFragmentActivity extends EngineControlFragmentActivity
{
    private static final String TAG = "EngineLanguageMasterDetailActivity";

    private LanguageChooser _languageChooser;

    /**
     * Starts with the NONE filter; setLanguageFilter replaces it later.
     */
    private final EngineLanguageAdapter _languageAdapter = new EngineLanguageAdapter(EngineLanguageAdapter.LanguageFilter.NONE);
    /**
     * Both a change and an invalidation refresh the chooser from the engine, under the same bound
     * or not-initialized check.
     */
    private final DataSetObserver _languageAdapterObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            invalidateLanguageChooser();
        }

        @Override
        public void onInvalidated()
        {
            invalidateLanguageChooser();
        }
    };

    private boolean _isLanguageChooserVisible = true;
    /**
     * When true, the chooser and the engine mirror each other; when false, the chooser keeps its
     * own selection once the first pair has been loaded.
     */
    private boolean _isBoundToCurrentLanguage;
    /**
     * True once a pair has been copied from the engine; an engine exception resets it so the next
     * initialization reloads the pair.
     */
    private boolean _isLanguageInitialized;

    private final DictionariesObserver _dictionariesObserver = new DictionariesObserver()
    {
        @Override
        public void onLanguageChanged()
        {
            invalidateLanguageChooser();
        }
    };

    // Lifecycle.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, which inflates the layout that holds languageChooser.
        setupLanguageChooser();

        if (savedInstanceState != null)
        {
            SparseArray<Parcelable> languageChooserSavedState = savedInstanceState.getSparseParcelableArray("EngineLanguageMasterDetailActivity.LANGUAGE_CHOOSER_STATE");

            if (languageChooserSavedState != null)
            {
                // Restored before the invalidateLanguageChooser call below. When bound or not yet
                // initialized, the engine's pair then overwrites the restored selection; otherwise
                // the restored selection is kept.
                _languageChooser.restoreHierarchyState(languageChooserSavedState);
            }

            _isBoundToCurrentLanguage = savedInstanceState.getBoolean("EngineLanguageMasterDetailActivity.IS_BOUND_TO_CURRENT_LANGUAGE", _isBoundToCurrentLanguage);
            _isLanguageInitialized = savedInstanceState.getBoolean("EngineLanguageMasterDetailActivity.IS_LANGUAGE_INITIALIZED", _isLanguageInitialized);
        }

        // If the engine is not ready yet, handleEngineLanguageChanged returns early and
        // onLingvoEngineInitialized tries again.
        invalidateLanguageChooser();
        _languageAdapter.registerDataSetObserver(_languageAdapterObserver);
        // Registered in onCreate and removed in onDestroy, so both observers live as long as this
        // activity instance.
        Lingvo.getEngineManager().registerDictionariesObserver(_dictionariesObserver);
    }

    @Override
    protected void onDestroy()
    {
        Logger.v(TAG, "onDestroy()");
        super.onDestroy();
        _languageAdapter.unregisterDataSetObserver(_languageAdapterObserver);
        Lingvo.getEngineManager().unregisterDictionariesObserver(_dictionariesObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Logger.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        final SparseArray<Parcelable> languageChooserSavedState = new SparseArray<Parcelable>();
        _languageChooser.saveHierarchyState(languageChooserSavedState);

        outState.putSparseParcelableArray("EngineLanguageMasterDetailActivity.LANGUAGE_CHOOSER_STATE", languageChooserSavedState);
        outState.putBoolean("EngineLanguageMasterDetailActivity.IS_BOUND_TO_CURRENT_LANGUAGE", _isBoundToCurrentLanguage);
        outState.putBoolean("EngineLanguageMasterDetailActivity.IS_LANGUAGE_INITIALIZED", _isLanguageInitialized);
    }

    // Engine.

    @Override
    protected void onLingvoEngineInitialized(ILingvoEngine engine)
    {
        Logger.v(TAG, "onLingvoEngineInitialized()");
        super.onLingvoEngineInitialized(engine);
        // Loads the pair that could not be loaded while the engine was still null.
        handleEngineLanguageChanged();
    }

    @Override
    protected void onLingvoEngineException(LingvoEngineException exception)
    {
        Logger.v(TAG, "onLingvoEngineException()");
        super.onLingvoEngineException(exception);
        // Makes the next successful initialization reload the engine's pair, even when the
        // activity is not bound.
        _isLanguageInitialized = false;
    }

    // Properties.

    /**
     * Gets the language pair currently selected in the language chooser.
     */
    public CLanguagePair getLanguagePair()
    {
        // Chooser languages are converted to numeric codes; the resulting pair may be invalid,
        // which handleSelectedLanguageChanged checks with IsValid.
        final int sourceLanguageCode = LanguageUtils.getLanguageCode(_languageChooser.getSourceLanguage());
        final int targetLanguageCode = LanguageUtils.getLanguageCode(_languageChooser.getTargetLanguage());
        return new CLanguagePair(sourceLanguageCode, targetLanguageCode);
    }

    /**
     * Invalidates the language chooser.
     * Updates the language chooser with the current engine state.
     */
    protected final void invalidateLanguageChooser()
    {
        handleEngineLanguageChanged();
    }

    /**
     * Sets a value indicating whether the activity's state is bound to the engine's language.
     */
    public void setBoundToCurrentLanguage(boolean isBoundToCurrentEngineLanguage)
    {
        // The same value is ignored. Switching to true at once pulls the engine's pair into the
        // chooser; switching to false loads a pair only if none was loaded yet.
        if (_isBoundToCurrentLanguage == isBoundToCurrentEngineLanguage)
        {
            return;
        }

        _isBoundToCurrentLanguage = isBoundToCurrentEngineLanguage;
        invalidateLanguageChooser();
    }

    /**
     * Callbacks.
     */

    public void onSelectedLanguageChanged(CLanguagePair languagePair)
    {
    }

    public void setLanguageFilter(EngineLanguageAdapter.LanguageFilter languageFilter)
    {
        _languageAdapter.setLanguageFilter(languageFilter);
    }

    // Implementation.

    private void setupLanguageChooser()
    {
        _languageChooser = (LanguageChooser) findViewById(R.id.languageChooser);
        _languageChooser.setTextItemColor(Color.WHITE);
        _languageChooser.setLanguageAdapter(_languageAdapter);
        // Every selection change in the chooser goes to handleSelectedLanguageChanged.
        _languageChooser.setOnLanguageChangedListener(new LanguageChooser.OnLanguageChangedListener()
        {
            @Override
            public void onLanguageChanged(LanguageChooser languageChooser)
            {
                handleSelectedLanguageChanged();
            }
        });
    }

    /**
     * Updates the language chooser with the engine's current language pair.
     * Does so only if the activity state is bound to the engine language or the chooser isn't initialized yet.
     */
    void handleEngineLanguageChanged()
    {
        // Example: when unbound and already initialized, an engine language change leaves the
        // chooser's selection untouched.
        if (_isBoundToCurrentLanguage || !_isLanguageInitialized)
        {
            final ILingvoEngine engine = Lingvo.getEngineManager().getEngine();

            if (engine == null)
            {
                // Leaves _isLanguageInitialized false so that a later call retries.
                return;
            }

            final CLanguagePair languagePair = engine.Dictionaries().GetCurrentLanguagePair();
            // The engine's headings language becomes the chooser's source and its contents
            // language becomes the target.
            _languageChooser.setLanguages(languagePair.HeadingsLangId, languagePair.ContentsLangId);
            _isLanguageInitialized = true;
        }
    }

    /**
     * Updates the engine with the currently selected language pair in the language chooser.
     * Called whenever the chooser's selection changes.
     */
    void handleSelectedLanguageChanged()
    {
        final ILingvoEngine engine = Lingvo.getEngineManager().getEngine();

        // With no engine, neither the engine nor subclasses hear of the selection change.
        if (engine == null)
        {
            return;
        }

        final CLanguagePair languagePair = getLanguagePair();

        // An unbound activity keeps its selection local. An invalid pair is never written to the
        // engine but is still passed to the callback below.
        if (_isBoundToCurrentLanguage && languagePair.IsValid())
        {
            engine.Dictionaries().SetCurrentLanguagePair(languagePair);
        }

        onSelectedLanguageChanged(languagePair);
    }
}
