/*
 * Keeps a language chooser view and the engine's current language pair in step. Adapter changes,
 * engine language changes and engine start-up all go through invalidateLanguageChooser, which
 * copies the engine pair into the chooser. While the activity is unbound and already initialized,
 * that copy is skipped. User picks flow the other way: handleSelectedLanguageChanged builds a pair
 * from the chooser, writes it to the engine only when bound, then calls the
 * onSelectedLanguageChanged hook. The chooser's view state and both flags are saved to the
 * instance bundle and restored on recreation.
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

abstract class LanguageControlFragmentActivity extends ControlFragmentActivity
{
    private static final String TAG = "LanguageMasterDetailActivity";

    private static final String LANGUAGE_CHOOSER_STATE = TAG + ".LANGUAGE_CHOOSER_STATE";
    private static final String IS_BOUND_TO_CURRENT_LANGUAGE = TAG + ".IS_BOUND_TO_CURRENT_LANGUAGE";
    private static final String IS_LANGUAGE_INITIALIZED = TAG + ".IS_LANGUAGE_INITIALIZED";

    /**
     * Starts unfiltered; subclasses narrow it with setLanguageFilter, and any resulting data
     * change refreshes the chooser through the observer below.
     */
    private final EngineLanguageAdapter _languageAdapter = new EngineLanguageAdapter(EngineLanguageAdapter.LanguageFilter.NONE);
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

    private LanguageChooser _languageChooser;
    private boolean _isLanguageChooserVisible = true;

    /**
     * When true, the chooser mirrors the engine's current pair in both directions; when false, it
     * only takes the engine pair once, on first initialization.
     */
    private boolean _isBoundToCurrentLanguage;
    /**
     * Set once the engine pair has been copied into the chooser; cleared on engine failure so the
     * next refresh copies it again even when unbound.
     */
    private boolean _isLanguageInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Setup views
        setupLanguageChooser();

        // Restore UI state
        if (savedInstanceState != null) {
            // Restoring must follow setupLanguageChooser because it needs _languageChooser;
            // missing keys keep the current field values.
            SparseArray<Parcelable> languageChooserState = savedInstanceState.getSparseParcelableArray(LANGUAGE_CHOOSER_STATE);
            if (languageChooserState != null) {
                _languageChooser.restoreHierarchyState(languageChooserState);
            }
            _isBoundToCurrentLanguage = savedInstanceState.getBoolean(IS_BOUND_TO_CURRENT_LANGUAGE, _isBoundToCurrentLanguage);
            _isLanguageInitialized = savedInstanceState.getBoolean(IS_LANGUAGE_INITIALIZED, _isLanguageInitialized);
        }
        // Runs after the flags are restored, so a restored unbound and initialized chooser keeps
        // the user's selection instead of being reset to the engine pair.
        invalidateLanguageChooser();

        // Setup callbacks
        _languageAdapter.registerDataSetObserver(_languageAdapterObserver);
        // Field initializers run at construction, so _dictionariesObserver is already set here
        // even though it is declared at the end; both observers are removed in onDestroy.
        Lingvo.getEngineManager().registerDictionariesObserver(_dictionariesObserver);
    }

    protected void onDestroy()
    {
        Logger.v(TAG, "onDestroy()");
        super.onDestroy();

        // Release callbacks
    	_languageAdapter.unregisterDataSetObserver(_languageAdapterObserver);
    	Lingvo.getEngineManager().unregisterDictionariesObserver(_dictionariesObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Logger.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        SparseArray<Parcelable> languageChooserState = new SparseArray<Parcelable>();
        // Captures the chooser's own view state under one bundle key so onCreate can hand it back
        // to restoreHierarchyState.
        _languageChooser.saveHierarchyState(languageChooserState);
        outState.putSparseParcelableArray(LANGUAGE_CHOOSER_STATE, languageChooserState);

        outState.putBoolean(IS_BOUND_TO_CURRENT_LANGUAGE, _isBoundToCurrentLanguage);
        outState.putBoolean(IS_LANGUAGE_INITIALIZED, _isLanguageInitialized);
    }

    @Override
    protected void onEngineInitializationSuccess(ILingvoEngine engine)
    {
        Logger.v(TAG, "onSuccess()");
        super.onEngineInitializationSuccess(engine);

        // Initialize UI
        invalidateLanguageChooser();
    }

    @Override
    protected void onEngineInitializationFailure(LingvoEngineException exception)
    {
        Logger.v(TAG, "onFailure()");
        super.onEngineInitializationFailure(exception);

        // Uninitialize UI
        _isLanguageInitialized = false;
    }

    /**
     * Single entry point for refreshes from observers, engine start-up and flag changes.
     */
    protected final void invalidateLanguageChooser()
    {
        handleEngineLanguageChanged();
    }

    public CLanguagePair getLanguagePair()
    {
        // Chooser source maps to the headings language and target to the contents language; the
        // pair is not validated here, so callers check IsValid.
        int selectedHeadingsLanguage = LanguageUtils.getLanguageCode(_languageChooser.getSourceLanguage());
        int selectedContentsLanguage = LanguageUtils.getLanguageCode(_languageChooser.getTargetLanguage());
        CLanguagePair selectedLanguages = new CLanguagePair(selectedHeadingsLanguage, selectedContentsLanguage);
        return selectedLanguages;
    }

    /**
     * Called after every user change while an engine exists, whether bound or not.
     */
    public void onSelectedLanguageChanged(CLanguagePair languagePair)
    {
    	// Default implementation does nothing.
    }

    public void setBoundToCurrentLanguage(boolean value)
    {
        // Setting the same value is a no-op; switching to bound resyncs the chooser from the
        // engine right away.
        if (_isBoundToCurrentLanguage == value) {
            return;
        }

        _isBoundToCurrentLanguage = value;

        invalidateLanguageChooser();
    }

    public void setLanguageFilter(EngineLanguageAdapter.LanguageFilter languageFilter)
    {
        _languageAdapter.setLanguageFilter(languageFilter);
    }

    private void setupLanguageChooser()
    {
        _languageChooser = (LanguageChooser)findViewById(R.id.languageChooser);
        _languageChooser.setTextItemColor(Color.WHITE);
        _languageChooser.setLanguageAdapter(_languageAdapter);
        _languageChooser.setOnLanguageChangedListener(new LanguageChooser.OnLanguageChangedListener()
        {
            @Override
            public void onLanguageChanged(LanguageChooser sender)
            {
                handleSelectedLanguageChanged();
            }
        });
    }

    void handleEngineLanguageChanged()
    {
        // Trace: unbound and initialized returns early, keeping the user's own pair; bound, or not
        // yet initialized, falls through and copies the engine pair.
        if (!_isBoundToCurrentLanguage && _isLanguageInitialized) {
            return;
        }

        ILingvoEngine engine = Lingvo.getEngineManager().getEngine();
        // No engine yet means nothing to copy; onEngineInitializationSuccess calls back in once it
        // exists.
        if (engine == null) {
            return;
        }

        CLanguagePair languagePair = engine.Dictionaries().GetCurrentLanguagePair();

        _languageChooser.setLanguages(languagePair.HeadingsLangId, languagePair.ContentsLangId);

        _isLanguageInitialized = true;
    }

    void handleSelectedLanguageChanged()
    {
        ILingvoEngine engine = Lingvo.getEngineManager().getEngine();
        // Without an engine the selection is neither written back nor reported to
        // onSelectedLanguageChanged.
        if (engine == null) {
            return;
        }

        CLanguagePair languagePair = getLanguagePair();
        // Only a bound activity with a valid pair changes the engine's current pair; the subclass
        // hook runs either way.
        if (_isBoundToCurrentLanguage && languagePair.IsValid()) {
            engine.Dictionaries().SetCurrentLanguagePair(languagePair);
        }
        onSelectedLanguageChanged(languagePair);
    }

    private final DictionariesObserver _dictionariesObserver = new DictionariesObserver()
    {
        @Override
        public void onLanguageChanged()
        {
        	invalidateLanguageChooser();
        }
    };
}
