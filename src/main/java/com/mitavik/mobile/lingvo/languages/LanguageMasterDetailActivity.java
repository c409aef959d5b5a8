/*
 * Abstract master/detail activity that puts a language chooser into the support action bar and
 * keeps it in step with the engine's current language pair. On create it builds the chooser,
 * restores its view state and two flags, then listens to the language adapter and to the engine
 * manager's dictionaries observer. Each of these notifications goes through
 * invalidateLanguageChooser, which reloads languages from the engine when needed and shows the
 * chooser as custom navigation only when it has content. User picks flow back through
 * handleSelectedLanguageChanged, which writes the pair to the engine when bound and then calls the
 * onSelectedLanguageChanged hook for subclasses.
 */
package com.mitavik.mobile.lingvo.languages;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.MasterDetailActivity;
import com.mitavik.mobile.lingvo.api.LanguageUtils;
import com.mitavik.mobile.lingvo.app.DictionariesObserver;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;

public abstract class LanguageMasterDetailActivity extends MasterDetailActivity {
	private static final String _TAG = "LanguageMasterDetailActivity";

	private LanguageChooser _languageChooser;
	/**
	 * Starts with the NONE filter until setLanguageFilter replaces it.
	 */
	private final EngineLanguageAdapter _languageAdapter = new EngineLanguageAdapter(EngineLanguageAdapter.LanguageFilter.NONE);

	/**
	 * A change and an invalidation of the adapter's data both lead to the same refresh, so the
	 * chooser's navigation mode follows whether it still has languages.
	 */
	private final DataSetObserver _languageAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateLanguageChooser();
		}

		@Override
		public void onInvalidated() {
			invalidateLanguageChooser();
		}
	};

	private static final String LANGUAGE_CHOOSER_STATE = _TAG + ".LANGUAGE_CHOOSER_STATE";
	private static final String IS_BOUND_TO_CURRENT_LANGUAGE_KEY = _TAG + ".IS_BOUND_TO_CURRENT_LANGUAGE";
	private static final String IS_LANGUAGE_INITIALIZED_KEY = _TAG + ".IS_LANGUAGE_INITIALIZED";

	/**
	 * When true, the chooser mirrors the engine's current pair and valid user selections are
	 * written back to the engine.
	 */
	private boolean _isBoundToCurrentLanguage;
	/**
	 * Set once the chooser has been loaded from the engine; while false, the engine's pair is
	 * loaded even when not bound.
	 */
	private boolean _isLanguageInitialized;
	private boolean _isLanguageChooserVisible = true;

	// region Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v(_TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// The chooser must exist before its state is restored and before invalidateLanguageChooser
		// reads it.
		setupLanguageChooser();
		if (savedInstanceState != null) {
			SparseArray<Parcelable> languageChooserState = savedInstanceState.getSparseParcelableArray(LANGUAGE_CHOOSER_STATE);
			if (languageChooserState != null) {
				_languageChooser.restoreHierarchyState(languageChooserState);
			}
			// The defaults are the current field values, false on a fresh instance.
			_isBoundToCurrentLanguage = savedInstanceState.getBoolean(IS_BOUND_TO_CURRENT_LANGUAGE_KEY, _isBoundToCurrentLanguage);
			_isLanguageInitialized = savedInstanceState.getBoolean(IS_LANGUAGE_INITIALIZED_KEY, _isLanguageInitialized);
		}
		// Safe to run before an engine exists: handleEngineLanguageChanged returns early on a null
		// engine, and the mode is still set from the chooser's contents.
		invalidateLanguageChooser();

		// These registrations are undone in onDestroy, so the two methods must stay paired.
		_languageAdapter.registerDataSetObserver(_languageAdapterObserver);
		Lingvo.getEngineManager().registerDictionariesObserver(_dictionariesObserver);
	}

	@Override
	protected void onDestroy() {
		Logger.v(_TAG, "onDestroy()");

		super.onDestroy();
		_languageAdapter.unregisterDataSetObserver(_languageAdapterObserver);
		Lingvo.getEngineManager().unregisterDictionariesObserver(_dictionariesObserver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.v(_TAG, "onSaveInstanceState()");

		super.onSaveInstanceState(outState);
		// The chooser's hierarchy state is keyed by the view id set in setupLanguageChooser.
		final SparseArray<Parcelable> languageChooserState = new SparseArray<>();
		_languageChooser.saveHierarchyState(languageChooserState);
		outState.putSparseParcelableArray(LANGUAGE_CHOOSER_STATE, languageChooserState);
		outState.putBoolean(IS_BOUND_TO_CURRENT_LANGUAGE_KEY, _isBoundToCurrentLanguage);
		outState.putBoolean(IS_LANGUAGE_INITIALIZED_KEY, _isLanguageInitialized);
	}

	// endregion Lifecycle

	// region MasterDetailActivity Overrides

	@Override
	protected void onEngineInitializationSuccess(ILingvoEngine engine) {
		Logger.v(_TAG, "onSuccess()");

		super.onEngineInitializationSuccess(engine);
		// With the engine now available, its current pair is loaded into the chooser if bound or
		// not yet loaded.
		handleEngineLanguageChanged();
	}

	@Override
	protected void onEngineInitializationFailure(LingvoEngineException e) {
		Logger.v(_TAG, "onFailure()");

		super.onEngineInitializationFailure(e);
		// Clearing the flag makes the next successful initialization reload the pair even when not
		// bound.
		_isLanguageInitialized = false;
	}

	// endregion MasterDetailActivity Overrides

	// region Master

	protected final void invalidateLanguageChooser() {
		handleEngineLanguageChanged();
		// CUSTOM only when the chooser has languages and is visible; an empty adapter gives NONE,
		// so the chooser is not shown.
		final NavigationMode mode =
				!_languageChooser.isEmpty() && _isLanguageChooserVisible
						? NavigationMode.CUSTOM
						: NavigationMode.NONE;
		setMasterNavigationMode(mode);
	}

	// endregion Master

	// region Language Chooser

	public CLanguagePair getLanguagePair() {
		// Codes come from the chooser's current selections; the result may be invalid, which
		// handleSelectedLanguageChanged checks before writing it to the engine.
		final int sourceLanguageCode = LanguageUtils.getLanguageCode(_languageChooser.getSourceLanguage());
		final int targetLanguageCode = LanguageUtils.getLanguageCode(_languageChooser.getTargetLanguage());
		return new CLanguagePair(sourceLanguageCode, targetLanguageCode);
	}

	public void setBoundToCurrentLanguage(boolean isBoundToCurrentLanguage) {
		// Unchanged values skip the refresh; switching binding on makes the refresh pull the
		// engine's pair into the chooser.
		if (_isBoundToCurrentLanguage == isBoundToCurrentLanguage) {
			return;
		}
		_isBoundToCurrentLanguage = isBoundToCurrentLanguage;
		invalidateLanguageChooser();
	}

	public void setLanguageFilter(EngineLanguageAdapter.LanguageFilter filter) {
		_languageAdapter.setLanguageFilter(filter);
	}

	// endregion Language Chooser

	// region Implementation

	private final DictionariesObserver _dictionariesObserver = new DictionariesObserver() {
		@Override
		public void onLanguageChanged() {
			invalidateLanguageChooser();
		}
	};

	private void setupLanguageChooser() {
		_languageChooser = new LanguageChooser(this);
		_languageChooser.setId(R.id.view_language_chooser);
		_languageChooser.setLanguageAdapter(_languageAdapter);
		_languageChooser.setOnLanguageChangedListener(new LanguageChooser.OnLanguageChangedListener() {
			@Override
			public void onLanguageChanged(LanguageChooser languageChooser) {
				handleSelectedLanguageChanged();
			}
		});
		int displayWidthPixel = getResources().getDisplayMetrics().widthPixels;
		// On displays wider than the threshold dimension the chooser gets the fixed tablet width;
		// narrower displays let it fill the action bar width.
		int languageChooserWidthPixel = displayWidthPixel > getResources().getDimensionPixelSize(R.dimen.min_screen_width_to_limit_language_chooser)
				? getResources().getDimensionPixelSize(R.dimen.tablet_language_chooser_width)
				: ViewGroup.LayoutParams.MATCH_PARENT;
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(languageChooserWidthPixel,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(_languageChooser, params);
	}

	void handleEngineLanguageChanged() {
		// Loads only when bound or never loaded, so an unbound user choice survives later engine
		// language changes.
		if (_isBoundToCurrentLanguage || !_isLanguageInitialized) {
			final ILingvoEngine engine = Lingvo.getEngineManager().getEngine();
			if (engine == null) {
				return;
			}

			final CLanguagePair pair = engine.Dictionaries().GetCurrentLanguagePair();
			// Headings language becomes the source and contents language the target, the same
			// order getLanguagePair reads back.
			_languageChooser.setLanguages(pair.HeadingsLangId, pair.ContentsLangId);
			_isLanguageInitialized = true;
		}
	}

	void handleSelectedLanguageChanged() {
		// Without an engine, neither the engine nor the subclass hook hears of the selection.
		final ILingvoEngine engine = Lingvo.getEngineManager().getEngine();
		if (engine == null) {
			return;
		}

		final CLanguagePair languagePair = getLanguagePair();
		// An invalid pair is not pushed to the engine but is still passed to the hook.
		if (_isBoundToCurrentLanguage && languagePair.IsValid()) {
			engine.Dictionaries().SetCurrentLanguagePair(languagePair);
		}
		onSelectedLanguageChanged(languagePair);
	}

	/**
	 * Empty by default; subclasses override it and must allow for an invalid pair.
	 */
	public void onSelectedLanguageChanged(CLanguagePair pair) {}

	// endregion Implementation
}
