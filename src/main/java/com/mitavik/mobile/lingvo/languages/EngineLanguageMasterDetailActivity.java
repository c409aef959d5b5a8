/*
 * Keeps a language chooser in the action bar's custom view in step with the dictionary engine's
 * current language pair, and reports the user's picks to subclasses. Engine initialization,
 * adapter changes and dictionary language callbacks all lead to invalidateLanguageChooser, which
 * pulls the engine pair through handleEngineLanguageChanged and then shows or hides the chooser. A
 * user pick goes the other way through handleSelectedLanguageChanged, which writes the pair back
 * to the engine only in bound mode and then calls onSelectedLanguageChanged. The two mode flags
 * and the chooser's view state are carried across recreation in the saved instance bundle.
 */
package com.mitavik.mobile.lingvo.languages;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.EngineMasterDetailActivity;
import com.mitavik.mobile.lingvo.MasterDetailActivity;
import com.mitavik.mobile.lingvo.api.LanguageUtils;
import com.mitavik.mobile.lingvo.app.DictionariesObserver;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;

/**
 * Base class for master-detail activities with languages chooser in action bar. It tracks Lingvo engine language change and notifies
 * on any selected language pair change.
 */
public abstract class EngineLanguageMasterDetailActivity extends EngineMasterDetailActivity {
	private final static String TAG = "EngineLanguageMasterDetailActivity";
	/**
	 * Bundle keys are prefixed with TAG so they stay distinct from other keys stored in the same
	 * bundle.
	 */
	private final static String LANGUAGE_CHOOSER_STATE = TAG + ".LANGUAGE_CHOOSER_STATE";
	private final static String IS_BOUND_TO_CURRENT_LANGUAGE = TAG + ".IS_BOUND_TO_CURRENT_LANGUAGE";
	private final static String IS_LANGUAGE_INITIALIZED = TAG + ".IS_LANGUAGE_INITIALIZED";

	/**
	 * Starts with LanguageFilter.NONE; setLanguageFilter replaces the filter later.
	 */
	private final EngineLanguageAdapter _languageAdapter = new EngineLanguageAdapter(EngineLanguageAdapter.LanguageFilter.NONE);
	/**
	 * Any change in the adapter's data re-reads the engine pair and recomputes whether the chooser
	 * is shown, since an empty chooser is hidden.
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

	private LanguageChooser _languageChooser;
	private boolean _isLanguageChooserVisible = true;
	/**
	 * When true, the chooser follows engine changes and user picks are written back to the engine;
	 * when false, the engine pair is copied in only once.
	 */
	private boolean _isBoundToCurrentLanguage;
	/**
	 * Set once the engine pair has been copied into the chooser; in unbound mode it blocks further
	 * copies, and an engine exception clears it so the next initialization copies again.
	 */
	private boolean _isLanguageInitialized;
	private final DictionariesObserver _dictionariesObserver = new DictionariesObserver() {
		@Override
		public void onLanguageChanged() {
			invalidateLanguageChooser();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// The chooser must exist before its state is restored or it is invalidated, because both
		// steps dereference _languageChooser.
		setupLanguageChooser();
		if (savedInstanceState != null) {
			SparseArray<Parcelable> languageChooserState = savedInstanceState.getSparseParcelableArray(LANGUAGE_CHOOSER_STATE);
			if (languageChooserState != null) {
				// View state is matched by the id R.id.view_language_chooser, which
				// setupLanguageChooser assigns, so it is restored into the newly built chooser.
				_languageChooser.restoreHierarchyState(languageChooserState);
			}

			// The current field values act as defaults, so a bundle without a key leaves that flag
			// unchanged.
			_isBoundToCurrentLanguage = savedInstanceState.getBoolean(IS_BOUND_TO_CURRENT_LANGUAGE, _isBoundToCurrentLanguage);
			_isLanguageInitialized = savedInstanceState.getBoolean(IS_LANGUAGE_INITIALIZED, _isLanguageInitialized);
		}

		// Runs before the observers are registered, so this call alone sets the first navigation
		// mode; if the engine is not ready yet, the pair is copied later from
		// onLingvoEngineInitialized.
		invalidateLanguageChooser(); // Need to invalidate at startup.
		_languageAdapter.registerDataSetObserver(_languageAdapterObserver);
		Lingvo.getEngineManager().registerDictionariesObserver(_dictionariesObserver);
	}

	@Override
	protected void onDestroy() {
		Logger.v(TAG, "onDestroy()");
		super.onDestroy();
		// The engine manager is reached through a static accessor, so its observer is removed here
		// or it keeps a reference to this activity.
		_languageAdapter.unregisterDataSetObserver(_languageAdapterObserver);
		Lingvo.getEngineManager().unregisterDictionariesObserver(_dictionariesObserver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.v(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		SparseArray<Parcelable> languageChooserState = new SparseArray<Parcelable>();
		_languageChooser.saveHierarchyState(languageChooserState);
		outState.putSparseParcelableArray(LANGUAGE_CHOOSER_STATE, languageChooserState);
		outState.putBoolean(IS_BOUND_TO_CURRENT_LANGUAGE, _isBoundToCurrentLanguage);
		outState.putBoolean(IS_LANGUAGE_INITIALIZED, _isLanguageInitialized);
	}

	@Override
	protected void onLingvoEngineInitialized(ILingvoEngine engine) {
		Logger.v(TAG, "onLingvoEngineInitialized()");
		super.onLingvoEngineInitialized(engine);
		// An engine now exists, so the pair that earlier calls skipped because getEngine()
		// returned null can be copied.
		handleEngineLanguageChanged();
	}

	@Override
	protected void onLingvoEngineException(LingvoEngineException exception) {
		Logger.v(TAG, "onLingvoEngineException()");
		super.onLingvoEngineException(exception);
		// Clearing the flag lets the next engine initialization copy the pair again, even in
		// unbound mode.
		_isLanguageInitialized = false;
	}

	protected final void invalidateLanguageChooser() {
		// Syncing first makes the emptiness check below see the chooser after setLanguages.
		handleEngineLanguageChanged();
		// Custom navigation is used only when the chooser has content and is allowed to show;
		// otherwise the master navigation mode becomes NONE.
		boolean shouldShowLanguageChooser = !_languageChooser.isEmpty() && _isLanguageChooserVisible;
		setMasterNavigationMode(shouldShowLanguageChooser
				? MasterDetailActivity.NavigationMode.CUSTOM
				: MasterDetailActivity.NavigationMode.NONE);
	}

	/**
	 * Gets the language pair selected in the language chooser.
	 *
	 * @return Selected language pair.
	 */
	public CLanguagePair getLanguagePair() {
		// Each chooser selection is mapped to its numeric language code before the pair is built.
		int sourceLanguage = LanguageUtils.getLanguageCode(_languageChooser.getSourceLanguage());
		int targetLanguage = LanguageUtils.getLanguageCode(_languageChooser.getTargetLanguage());
		return new CLanguagePair(sourceLanguage, targetLanguage);
	}

	public void setLanguageFilter(EngineLanguageAdapter.LanguageFilter filter) {
		_languageAdapter.setLanguageFilter(filter);
	}

	/**
	 * Defines whether language chooser should follow Lingvo engine changes.
	 *
	 * @param isBoundToCurrentLanguage True to keep the language chooser and the engine language pair in sync. False to take the
	 *            engine language pair only once.
	 */
	public void setBoundToCurrentLanguage(boolean isBoundToCurrentLanguage) {
		// An unchanged value returns early, so there is no redundant engine read or navigation
		// mode reset.
		if (_isBoundToCurrentLanguage == isBoundToCurrentLanguage) {
			return;
		}

		_isBoundToCurrentLanguage = isBoundToCurrentLanguage;
		// Switching to bound mode re-reads the engine pair at once, even after the first copy.
		invalidateLanguageChooser();
	}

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

		// In single-pane mode the chooser spans the action bar; in other pane modes it has a fixed
		// width from resources.
		int width = (getPaneMode() == MasterDetailActivity.PaneMode.SINGLE)
		? ActionBar.LayoutParams.MATCH_PARENT
		: getResources().getDimensionPixelSize(R.dimen.tablet_language_chooser_width);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(width, ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(_languageChooser, layout);
	}

	void handleEngineLanguageChanged() {
		// In unbound mode only the first successful read is applied, so later engine changes leave
		// the user's selection alone.
		if (!_isBoundToCurrentLanguage && _isLanguageInitialized) {
			return;
		}

		ILingvoEngine engine = Lingvo.getEngineManager().getEngine();
		// With no engine there is nothing to copy, and _isLanguageInitialized stays false so a
		// later call tries again.
		if (engine == null) {
			return;
		}

		CLanguagePair languagePair = engine.Dictionaries().GetCurrentLanguagePair();
		_languageChooser.setLanguages(languagePair.HeadingsLangId, languagePair.ContentsLangId);
		_isLanguageInitialized = true;
	}

	void handleSelectedLanguageChanged() {
		ILingvoEngine engine = Lingvo.getEngineManager().getEngine();
		// Without an engine the selection is neither stored nor reported to subclasses.
		if (engine == null) {
			return;
		}

		CLanguagePair selectedPair = getLanguagePair();
        // A pair is pushed to the engine only in bound mode and only when it is valid.
        if (_isBoundToCurrentLanguage && selectedPair.IsValid()) {
            engine.Dictionaries().SetCurrentLanguagePair(selectedPair);
        }

		// Subclasses hear of every selection, valid or not, whether or not it reached the engine.
		onSelectedLanguageChanged(selectedPair);
	}

	/**
	 * Called on language pair has changed.
	 *
	 * @param selectedPair The new selected language pair.
	 */
	public void onSelectedLanguageChanged(CLanguagePair selectedPair) {
	}
}
