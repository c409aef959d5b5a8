/*
 * Shows a detailed translation card in a web-based translation view and keeps that view in step
 * with the sound and morphology installation state. When the page reports that it has loaded,
 * showTranslation fetches the card from the engine and a single-thread executor runs
 * TranslationLoader, which reads each dictionary article and posts it back to the main thread
 * through uiHandler. The worker and the main-thread runnables share the load flags,
 * dictionaryNames and translationHasOptionalData. Call order matters: onViewAttached creates
 * soundInstaller before onDestroy closes it, setupTranslation installs the callbacks before
 * loading, and onLoadCompleted sets pageIsLoaded before calling showTranslation. The presenter
 * also builds the install dialogs, toggles sound links through page scripts, and keeps search,
 * scroll and scale values in the saved-state bundle.
 */
package com.mitavik.mobile.lingvo.translation.result.detailed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;

import com.mitavik.mobile.android.lingvo.engine.CCardsParameters;
import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.MorphologySupport;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.installation.InstallableEntities;
import com.mitavik.mobile.lingvo.shop.installation.InstallableResources;
import com.mitavik.mobile.lingvo.shop.installation.InstallationService;
import com.mitavik.mobile.lingvo.shop.installation.SoundInstaller;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Sound;
import com.mitavik.mobile.lingvo.shop.model.states.StateObserver;
import com.mitavik.mobile.lingvo.tools.LingvoUriUtils;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.UserRequestListener;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultActivity;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultFragment;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultFragmentPresenter;
import com.mitavik.mobile.lingvo.translation.result.inflected_forms.InflectedFormsFragment;
import com.mitavik.mobile.lingvo.translation.sound.SoundDialogModel;
import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;
import com.mitavik.mobile.lingvo.translation.sound.SoundService;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DetailedTranslationPresenter extends TranslationResultFragmentPresenter {

	/**
	 * Keys for the two dialogs that getDialogModel builds itself.
	 */
	public enum Dialog implements DialogKey {
		INSTALL_MORPHOLOGY,
		INSTALL_SOUND
	}

	private static final String TAG = "DetailedTranslationPresenter";
	/**
	 * Executor that runs the TranslationLoader; showTranslation creates it, each posted article
	 * shuts it down, and onDestroyView calls shutdownNow and clears the field.
	 */
	public ExecutorService executorService;
	/**
	 * Counts the runs of checkingTranslationLoad and is reset to 0 in onDestroyView; it limits how
	 * long the poll waits for content.
	 */
	public int contentLoadCheckIterationCount = 0;
	/**
	 * Polls the translation view on the main thread every 10 ms and calls onTranslationLoaded once
	 * content is loaded; on the 51st run the counter exceeds 50, so onTranslationLoaded is called
	 * even if content is not yet reported loaded.
	 */
	public final Runnable checkingTranslationLoad = new Runnable() {
		@Override
		public void run() {
			if (getFragment() == null) {
				return;
			}
			contentLoadCheckIterationCount++;
			if (getFragment().getTranslationView().contentIsLoaded() || contentLoadCheckIterationCount > 50) {
				getFragment().onTranslationLoaded();
			} else {
				uiHandler.postDelayed(checkingTranslationLoad, 10);
			}
		}
	};
	/**
	 * Names of the dictionaries whose articles were added, in the order they were added; a name's
	 * position is the index given to addArticle and jumpToArticle, and its options menu item id is
	 * that position plus one.
	 */
	public final List<String> dictionaryNames = new ArrayList<>();
	/**
	 * Set on the main thread when the first article is posted; while it is true showTranslation
	 * returns early, so the card loads once per view until onDestroyView clears it.
	 */
	public boolean loadingTranslationIsFinished = false;
	/**
	 * Set by onLoadCompleted; showTranslation does nothing before then.
	 */
	public boolean pageIsLoaded = false;
	public boolean toShowSearch = false;
	/**
	 * Placeholder direction with both languages ANY until getTranslationResult copies the
	 * request's direction.
	 */
	public TranslationDirection translationDirection = new TranslationDirection(Language.ANY, Language.ANY);
	public int currentMatchNumber;
	public float relativeVerticalScrollPosition;
	public int scale;
	// This field is not saved by onSaveInstanceState().
	public String translatedText;
	public String dictionaryName;
	// Only for dialogs.
	public String soundArchiveName;
	public boolean toShowExamplesOfUse;
	/**
	 * Accumulated across articles by loadOneArticle: once any article reports optional data it
	 * stays true for the rest of the load.
	 */
	public boolean translationHasOptionalData = false;
	public int verticalScrollPosition;
	public SoundInstaller soundInstaller;
	/**
	 * Receives the sound-not-installed broadcast while the screen is resumed; if that sound is not
	 * already installing, its id is stored in soundArchiveName and the INSTALL_SOUND dialog is
	 * shown, otherwise a message says it is being installed.
	 */
	public final BroadcastReceiver noSoundArchiveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.mitavik.mobile.lingvo.intent.action.SOUND_NOT_INSTALLED".equals(intent.getAction())) {
				String soundId = intent.getStringExtra("com.mitavik.mobile.lingvo.intent.extra.SOUND_ID");
				if (!soundInstaller.soundIsBeingInstalled(soundId)) {
					offerToDownloadSound(soundId);
				} else {
					UserCommunication.getInstance().showMessage(R.string.messageSoundIsBeingInstalled);
				}
			}
		}

		private void offerToDownloadSound(String index) {
			soundArchiveName = index;
			getActivity().getPresenter().showDialog(Dialog.INSTALL_SOUND);
		}
	};
	// Toggles sounds in the translation view when a sound archive is installed or uninstalled.
	public final SoundInstaller.SoundInstallationListener soundInstallationListener =
		new SoundInstaller.SoundInstallationListener() {
			@Override
			public void onSoundInstalled(String soundId) {
				setSoundEnabled(soundId, true);
			}

			@Override
			public void onSoundUninstalled(String soundId) {
				setSoundEnabled(soundId, false);
			}

			@Override
			public void onSoundNotInstalled(String soundId) {
				// Ignored.
			}

			private void setSoundEnabled(String soundId, boolean enable) {
				// Encodes the sound id as a URI and passes it to the page's toggleSound function,
				// e.g. toggleSound("<uri>", true) after an install.
				String uri = LingvoUriUtils.encodeSoundUri(soundId, "").toString();
				String javascript = String.format("javascript:toggleSound(\"%s\", %b)", uri, enable);
				loadUrl(javascript);
			}
		};
	/**
	 * Refreshes the buttons element when product states change, but only once getTranslationResult
	 * has set translatedText.
	 */
	public final StateObserver stateObserver = new StateObserver() {
		@Override
		public void onStateChange() {
			if (translatedText != null) {
				updateDisposableViewElement("ELEMENT_BUTTONS");
			}
		}
	};
	/**
	 * When the view reports completion, two tasks go to the main looper: starting content-load
	 * tracking is posted first, and the first poll is queued 10 ms later, so tracking has begun
	 * before the first check.
	 */
	public final DetailedTranslationView.LoadObserver translationLoadObserver = new DetailedTranslationView.LoadObserver() {
		@Override
		public void onCompletion() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getFragment() != null) {
						getFragment().getTranslationView().startTrackingContentLoad();
					}
				}
			});
			uiHandler.postDelayed(checkingTranslationLoad, 10);
		}
	};
	/**
	 * Main-thread handler; all view updates from the loader thread and the load poll go through
	 * it.
	 */
	public final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Registers the state observer as soon as the presenter is built; only onCleared unregisters
	 * it.
	 */
	public DetailedTranslationPresenter() {
		ProductRepository.getInstance().registerStateObserver(stateObserver);
	}

	@Override
	public DialogModel getDialogModel(final DialogKey key) {
		switch ((Dialog) key) {
			case INSTALL_SOUND: {
				ProductRepository productRepository = ProductRepository.getInstance();
				Sound sound = productRepository.getSoundById(soundArchiveName);
				return new SoundDialogModel(sound) {
					@Override
					public void onPositiveButtonClick() {
						soundInstaller.installSound(soundArchiveName);
					}
				};
			}
			case INSTALL_MORPHOLOGY:
				DialogModel model = new DialogModel() {
					@Override
					public void onPositiveButtonClick() {
						InstallationService.installMorphologies();
					}
				};
				model.setTitle(R.string.titleInstallMorphologies);
				model.setMessage(R.string.questionInstallAbsentMorphologies);
				model.setNegativeButton(R.string.buttonLater);
				model.setPositiveButton(R.string.buttonInstall);
				return model;
		}

		return super.getDialogModel(key);
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(noSoundArchiveReceiver);
		getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(noSoundArchiveReceiver,
			new IntentFilter("com.mitavik.mobile.lingvo.intent.action.SOUND_NOT_INSTALLED"));
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCleared() {
		super.onCleared();

		ProductRepository.getInstance().unregisterStateObserver(stateObserver);
	}

	@Override
	public void onDestroy() {
		soundInstaller.close();
		uiHandler.removeCallbacks(checkingTranslationLoad);
		dictionaryNames.clear();
	}

	@Override
	public void onViewAttached() {
		// A new installer is created each time a view attaches, with the listener that toggles
		// sound links in the page.
		soundInstaller = new SoundInstaller(getActivity(), soundInstallationListener);
		dictionaryNames.clear();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentMatchNumber = savedInstanceState.getInt("KEY_CURRENT_MATCH_NUMBER");
		relativeVerticalScrollPosition = savedInstanceState.getFloat("KEY_RELATIVE_VERYICAL_SCROLL_POSITION");
		scale = savedInstanceState.getInt("KEY_SCALE");
		soundArchiveName = savedInstanceState.getString("KEY_SOUND_ARCHIVE_NAME");
		toShowExamplesOfUse = savedInstanceState.getBoolean("KEY_TO_SHOW_EXAMPLES_OF_USE");
		toShowSearch = savedInstanceState.getBoolean("KEY_TO_SHOW_SEARCH");
		verticalScrollPosition = savedInstanceState.getInt("KEY_VERTICAL_SCROLL_POSITION");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("KEY_CURRENT_MATCH_NUMBER", currentMatchNumber);
		outState.putFloat("KEY_RELATIVE_VERYICAL_SCROLL_POSITION", relativeVerticalScrollPosition);
		outState.putInt("KEY_SCALE", scale);
		outState.putString("KEY_SOUND_ARCHIVE_NAME", soundArchiveName);
		outState.putBoolean("KEY_TO_SHOW_EXAMPLES_OF_USE", toShowExamplesOfUse);
		outState.putBoolean("KEY_TO_SHOW_SEARCH", toShowSearch);
		outState.putInt("KEY_VERTICAL_SCROLL_POSITION", verticalScrollPosition);
	}

	public boolean inflectedFormsExistForTranslatedText() {
		return Engine.getInstance().inflectedFormsExist(translatedText, translationDirection.sourceLanguage);
	}

	public void installMorphologies() {
		getActivity().getPresenter().showDialog(Dialog.INSTALL_MORPHOLOGY);
	}

	/**
	 * Returns true only when the source language supports morphology, its morphology files are
	 * missing, no installation is running for its product id (the language id as a string), and
	 * morphologies are not being updated.
	 */
	public boolean morphologyShouldBeInstalled() {
		if (translationDirection.sourceLanguage.morphologySupport == MorphologySupport.NO) {
			return false;
		}
		ProductRepository repository = ProductRepository.getInstance();
		if (repository.morphologyFilesExist(translationDirection.sourceLanguage)) {
			return false;
		}
		final String productId = Integer.toString(translationDirection.sourceLanguage.id);
		InstallableResources installableResources = InstallableResources.getInstance();
		if (installableResources.installationIsInProcess(productId)) {
			return false;
		}
		InstallableEntities installableEntities = InstallableEntities.getInstance();
		return !installableEntities.morphologiesAreBeingUpdated();
	}

	/**
	 * Adds no items when there is exactly one dictionary; otherwise names [A, B, C] become items
	 * with ids 1, 2 and 3, all with order 2, and onOptionsItemSelected maps them back.
	 */
	public void onCreateOptionsMenu(Menu menu) {
		if (dictionaryNames.size() == 1) {
			return;
		}
		for (int i = 0; i < dictionaryNames.size(); i++) {
			menu.add(Menu.NONE, i + 1, 2, dictionaryNames.get(i));
		}
	}

	/**
	 * Resets the per-view state so a new view can load the card again; shutdownNow also interrupts
	 * a loader that is still running.
	 */
	public void onDestroyView() {
		if (executorService != null) {
			executorService.shutdownNow();
			executorService = null;
		}
		loadingTranslationIsFinished = false;
		pageIsLoaded = false;
		contentLoadCheckIterationCount = 0;
		dictionaryNames.clear();
	}

	@SuppressLint("ResourceType")
	public boolean onOptionsItemSelected(int id) {
		if (id == R.id.hideExamplesOfUse || id == R.id.showExamplesOfUse) {
			boolean toShowExamples = (id == R.id.showExamplesOfUse);
			loadUrl(String.format("javascript:showOptional(%b)", toShowExamples));
			ApplicationState.getInstance().manageTranslationView(toShowExamples);
			getActivity().invalidateOptionsMenu();
			if (toShowSearch) {
				getFragment().getTranslationView().removeSearch();
				getFragment().getTranslationView().setVerticalScrollPosition(0);
				getFragment().getTranslationView().currentMatchNumber = 0;
				getFragment().getTranslationView().restoreSearch(getFragment().getTextToSearch());
			}
			return true;
		}
		if (id < 1) {
			return false;
		}
		if (id > dictionaryNames.size()) {
			return false;
		}
		getFragment().getTranslationView().jumpToArticle(id - 1);
		return true;
	}

	/**
	 * Does nothing until the application is initialized; the manager and load observer are set
	 * before load() so the view's callbacks are in place when loading starts.
	 */
	public void setupTranslation() {
		if (!LingvoApplication.getInstance().isInitialized()) {
			return;
		}
		getFragment().getTranslationView().setTranslationManager(new TranslationManager());
		getFragment().getTranslationView().setLoadObserver(translationLoadObserver);
		getFragment().getTranslationView().load();
	}

	public void showInflectedForms() {
		TranslationResultFragment fragment = new InflectedFormsFragment();
		fragment.setTranslationRequest(getTranslationRequest());
		getActivity().replaceTopDetailFragment(fragment);
	}

	public boolean toShowExamplesOfUse() {
		return ApplicationState.getInstance().toShowExamplesOfUseInTranslation();
	}

	public boolean translationHasOptionalData() {
		return translationHasOptionalData;
	}

	public final TranslationResultActivity getActivity() {
		return (TranslationResultActivity) getFragment().requireActivity();
	}

	public final DetailedTranslationFragment getFragment() {
		return (DetailedTranslationFragment) view;
	}

	/**
	 * translatedText, translationDirection and dictionaryName are updated from the request before
	 * validation, so they change even when null is returned for empty text or a virtual direction.
	 */
	public final ICardDocument getTranslationResult() {
		TranslationRequest request = getTranslationRequest();
		translatedText = request.text;
		translationDirection = request.direction;
		// The returned group is not used here.
		Engine.getInstance().getDictionaryGroup(translationDirection);
		dictionaryName = request.dictionaryName;
		if (TextUtils.isEmpty(translatedText) || translationDirection.isVirtual()) {
			Logger.w(TAG, "Invalid translation request: " + request);
			return null;
		}
		return Engine.getInstance().getTranslation(request);
	}

	/**
	 * Drops the script when the fragment or its translation view is gone, which posted runnables
	 * can hit after the view is destroyed.
	 */
	public final void loadUrl(String url) {
		if (getFragment() == null) {
			return;
		}
		if (getFragment().getTranslationView() == null) {
			return;
		}
		getFragment().getTranslationView().loadUrl(url);
	}

	/**
	 * Runs only after the page has loaded, before any article has been posted, and while the
	 * fragment exists. A null card gives manageEmptyView(false). Otherwise the buttons are
	 * refreshed and a new single-thread executor runs the loader; if one is still set, a warning
	 * is logged and the field is replaced.
	 */
	public final void showTranslation() {
		if (!pageIsLoaded) {
			return;
		}
		if (loadingTranslationIsFinished) {
			return;
		}
		if (getFragment() == null) {
			return;
		}
		ICardDocument card = getTranslationResult();
		if (card == null) {
			Logger.e(TAG, "Failed to update card");
			getFragment().manageEmptyView(false);
			return;
		}
		getFragment().manageEmptyView(true);
		updateDisposableViewElement("ELEMENT_BUTTONS");
		if (executorService != null) {
			Logger.w(TAG, "TranslationLoader already run");
		}
		TranslationLoader loader = new TranslationLoader();
		loader.setCard(card);
		executorService = Executors.newSingleThreadExecutor();
		executorService.submit(loader);
	}

	@SuppressLint("StaticFieldLeak")
	@SuppressWarnings({ "WeakerAccess", "SynthteticAccessor" })
	public class TranslationManager extends UserRequestListener {
		@Override
		public void onDetailedTranslationRequest(TranslationRequest request) {
			getActivity().getPresenter().showResult(request, false);
		}

		@Override
		public void onSoundRequest(SoundRequest info) {
			SoundService.playSound(getActivity(), info);
		}

		@SuppressWarnings("unused")
		public void onUriRequest(Uri uri) {
			if (!getActivity().getPresenter().openUri(uri)) {
				Logger.w(TAG, "Can't load URI: " + uri);
			}
		}

		@SuppressWarnings("unused")
		public String getAbbreviationValue(String direction, String abbreviation) {
			return Engine.getInstance().getAbbreviationValue(direction, abbreviation);
		}

		@SuppressWarnings("unused")
		public String getBriefTranslation(String text, int selectedLanguageId, String usingDictionary) {
			// Example: for a card from A to B, a selected id of 0 or B's id gives B to A, and any
			// other id C gives C to B.
			TranslationDirection direction = translationDirection;
			// Translate from the selected language if it differs from the card's target language,
			// otherwise translate the card's direction backwards.
			if (selectedLanguageId != 0 && direction.targetLanguage.id != selectedLanguageId) {
				direction = new TranslationDirection(Language.getById(selectedLanguageId), direction.targetLanguage);
			} else {
				direction = new TranslationDirection(direction.targetLanguage, direction.sourceLanguage);
			}
			CMinicardParameters minicardParameters = new CMinicardParameters();
			CCardsParameters parameters = minicardParameters.CardsParameters;
			parameters.EnableLemmasAlways = true;
			parameters.EnablePrefixVariantsForLastWord = false;
			parameters.EnableSuggestions = false;
			parameters.DetectLanguageDirection = true;
			minicardParameters.TranslateVariants = false;
			minicardParameters.TranslateSuggestions = false;
			final Engine engine = Engine.getInstance();
			// The engine receives this label as the text for a missing translation and returns the
			// brief translation as HTML.
			final String noTranslation = getActivity().getString(R.string.labelWordNotFound);
			return engine.getBriefTranslationAsHtml(text, direction, "", minicardParameters,
				noTranslation);
		}

		@SuppressWarnings("unused")
		public void onLoadCompleted() {
			// pageIsLoaded must be set before showTranslation runs, because showTranslation
			// returns early while it is false; the page also gets the examples and stress settings
			// first.
			pageIsLoaded = true;
			String javascript =
				String.format("javascript:showOptional(%b)", ApplicationState.getInstance().toShowExamplesOfUseInTranslation());
			loadUrl(javascript);
			javascript = String.format("javascript:showAccent('%s')", ApplicationState.getInstance().getStressIndication());
			loadUrl(javascript);
			showTranslation();
		}
	}

	@SuppressWarnings("SynthteticAccessor")
	public class TranslationLoader implements Callable<Void> {
		public ICardDocument card;

		private TranslationLoader() {
		}

		public void setCard(ICardDocument card) {
			this.card = card;
		}

		@Override
		public Void call() {
			if (card == null) {
				Logger.e(TAG, "Card is null");
				return null;
			}
			// Only dictionary 0 is compared with the requested name; a match at any other index
			// falls through to loading every active dictionary.
			if (!TextUtils.isEmpty(dictionaryName)) {
				card.SelectDictionary(0);
				String activeDictionaryName = card.ActiveDictionaryName();
				if (activeDictionaryName.equals(dictionaryName)) {
					loadOneArticle(card, 0);
					completeCardView();
					return null;
				}
			}
			for (int i = 0; i < card.DictionaryCount(); i++) {
				card.SelectDictionary(i);
				if (!Engine.getInstance().dictionaryIsActiveInGroup(translationDirection, card.GetActiveDictionary())) {
					continue;
				}
				loadOneArticle(card, i);
			}

			completeCardView();
			return null;
		}

		/**
		 * Goes through the same handler as the article posts, so completeCard runs after every
		 * addArticle already queued.
		 */
		public final void completeCardView() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					loadUrl("javascript:completeCard()");
				}
			});
		}

		/**
		 * The article HTML and dictionary name are read on the worker thread while that dictionary
		 * is selected. On the main thread the article is added at index dictionaryNames.size()
		 * before its name is appended, so index and list position match. shutdown() takes no new
		 * tasks but lets the running call finish, and the menu is refreshed to pick up the new
		 * dictionary.
		 */
		public final void loadOneArticle(ICardDocument card, final int index) {
			final String article = card.GetArticleAsHtml(true, true);
			byte optionalDataExists = 0;
			if (card.HasOptionalData()) {
				optionalDataExists = 1;
			}
			// Example: this card reports no optional data (0) but an earlier article set the flag,
			// so 0 | 1 = 1 and the flag stays true.
			optionalDataExists |= translationHasOptionalData ? (byte) 1 : 0;
			translationHasOptionalData = (optionalDataExists & 1) != 0;
			final String dictionaryName = card.ActiveDictionaryName();
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getFragment() == null) {
						return;
					}
					getFragment().getTranslationView().addArticle(dictionaryName, article, dictionaryNames.size());
					dictionaryNames.add(dictionaryName);

					loadingTranslationIsFinished = true;
					if (executorService != null) {
						executorService.shutdown();
					}
					loadUrl("javascript:finishLoading()");
					updateDisposableViewElement("ELEMENT_MENU");
				}
			});
		}
	}
}
