/*
 * Drives the splash screen: it starts application initialization and, when purchases need
 * recovering, product loading, then picks the first real screen once both are done. onResume
 * starts this work once. The initialization observer and the product-load observer each call
 * tryToMoveToNextScreen, which returns early until the application is initialized and, if recovery
 * is pending, products have finished loading, so whichever finishes last carries navigation
 * forward. Before navigating it may show a dialog to resume an interrupted installation, and that
 * dialog's buttons then call moveToNextScreen themselves. Every route through moveToNextScreen
 * ends in closeSplash, which drops the product observer and finishes the activity.
 */
package com.mitavik.mobile.lingvo.accessory.splash;

import android.content.Intent;
import android.net.Uri;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalInteractor;
import com.mitavik.mobile.lingvo.languages.LanguageRepository;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.installation.InstallableEntities;
import com.mitavik.mobile.lingvo.shop.installation.InstallationService;
import com.mitavik.mobile.lingvo.shop.model.ProductLoadObserver;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardTranslationService;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.InformationDialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

public final class SplashPresenter extends BaseActivityPresenter {

	/**
	 * Set by the initialization failure callback before the ON_FAILURE dialog is requested, and
	 * read when that dialog's model is built.
	 */
	private String failureMessage;
	/**
	 * Becomes true on either product-load outcome; tryToMoveToNextScreen waits for it only while
	 * purchase recovery is pending.
	 */
	private boolean loadingProductsIsCompleted = false;
	/**
	 * Keeps onResume from starting initialization, product loading and the test toggle again each
	 * time the activity returns to the foreground.
	 */
	private boolean initializationIsStarted = false;

	//region Dialogs

	public enum Dialog implements DialogKey {
		ON_FAILURE, RESUME_INSTALLATION, SPLIT_SCREEN
	}

	//endregion

	//region Observers

	private final LingvoApplication.InitializationObserver applicationInitializationObserver
			= new LingvoApplication.InitializationObserver() {

		@Override
		public void onFailure(Exception e) {
			// Falls back to a generic resource string when the exception carries no localized
			// message, so the dialog still gets text.
			failureMessage = e.getLocalizedMessage();

			if (failureMessage == null) {
				failureMessage = getActivity().getString(R.string.messageApplicationInitializationIssue);
			}

			showDialog(Dialog.ON_FAILURE);
		}

		@Override
		public void onSuccess() {
			// The clipboard service starts only after initialization succeeds, and only when the
			// application state asks for clipboard translation via notification.
			if (ApplicationState.getInstance().toTranslateClipboardViaNotification()) {
				ClipboardTranslationService.start();
			}

			tryToMoveToNextScreen();
		}
	};

	private final ProductLoadObserver productLoadObserver = new ProductLoadObserver() {

		@Override
		public void onFailure(int code) {
			// A failed load still counts as finished, so the splash moves on instead of staying
			// blocked on products.
			handleCompletedLoadingPackages();
		}

		@Override
		public void onSuccess(int loadingStatus) {
			handleCompletedLoadingPackages();
		}

		private void handleCompletedLoadingPackages() {
			loadingProductsIsCompleted = true;
			// The observer removes itself once it fires, so a later product load does not call
			// back into this presenter.
			ProductRepository.getInstance().unregisterLoadObserver(this);
			tryToMoveToNextScreen();
		}
	};

	//endregion

	//region Default logic

	public SplashPresenter() {
		skipOnboarding();
		skipMarketingAnnouncement();
	}

	@Override
	public DialogModel getDialogModel(DialogKey key) {
		switch ((Dialog) key) {
			case ON_FAILURE:
				// The positive button closes the whole application instead of continuing past a
				// failed initialization.
				return new InformationDialogModel(failureMessage) {

					@Override
					public void onPositiveButtonClick() {
						Navigation.getInstance().closeApplication();
					}
				};
			case RESUME_INSTALLATION:
				return new QuestionDialogModel(R.string.questionInstallationRestoration) {

					@Override
					public void onPositiveButtonClick() {
						// Either answer continues to the next screen: yes resumes the interrupted
						// installation, and no clears the stored installable entities first.
						InstallationService.resumeInstallation();
						moveToNextScreen();
					}

					@Override
					public void onNegativeButtonClick() {
						InstallableEntities.getInstance().clear();
						moveToNextScreen();
					}
				};
			case SPLIT_SCREEN:
				DialogModel model = new DialogModel() {

					@Override
					public void onPositiveButtonClick() {
						onUserReactionForSplitScreen(true);
					}

					@Override
					public void onNegativeButtonClick() {
						onUserReactionForSplitScreen(false);
					}

					// Split screen is enabled only on the positive answer; both answers re-run the
					// gated navigation.
					private void onUserReactionForSplitScreen(boolean enable) {
						if (enable) {
							ApplicationState.getInstance().enableSplitScreen();
						}

						tryToMoveToNextScreen();
					}
				};

				model.setTitle(R.string.titleScreenSplitting);
				model.setMessage(R.string.questionScreenSplitting);
				model.setNegativeButton(R.string.buttonDisable);
				model.setPositiveButton(R.string.buttonEnable);

				return model;
		}

		return super.getDialogModel(key);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity().isFinishing()) {
			return;
		}

		if (initializationIsStarted) {
			return;
		}

		LingvoApplication.getInstance().setDisposableInitializationObserver(applicationInitializationObserver);

		// Product loading is observed only when purchases must be recovered; otherwise
		// loadingProductsIsCompleted stays false, but tryToMoveToNextScreen does not consult it
		// then.
		if (ApplicationState.getInstance().purchasesShouldBeRecovered()) {
			ProductRepository.getInstance().registerLoadObserver(productLoadObserver, false);
		}

		// Products are requested from the server on the first resume whether or not anything
		// observes the result.
		ProductRepository.getInstance().loadFromServer();
		manageParticipationInTests();

		initializationIsStarted = true;
	}

	@Override
	public void onViewAttachedFirstTime() {
		// A pending storage change takes priority: the splash hands off to the storage screen and
		// finishes before any navigation.
		if (ApplicationState.getInstance().storageShouldBeChanged()) {
			Navigation.getInstance().changeStorage(getActivity());
			getActivity().finish();

			return;
		}

		// If initialization already finished before the view attached, navigation runs directly
		// and bypasses the checks in tryToMoveToNextScreen, such as waiting for products or
		// offering the installation dialog.
		if (LingvoApplication.getInstance().isInitialized()) {
			moveToNextScreen();
		}
	}

	private void closeSplash() {
		// Unregistering here covers exits taken before products finished loading.
		ProductRepository.getInstance().tryToUnregisterObserver(productLoadObserver);
		getActivity().finish();
	}

	private void manageParticipationInTests() {
		boolean participationInTests = ApplicationState.getInstance().getParticipationInTests();

		// A launch URI with host "test" flips the stored flag, saves it and updates the push test
		// tag, then announces the new state. Without a toggle, a message appears only while
		// testing stays on. Example: stored true and no URI gives no toggle, so the enabled
		// message is shown on that first resume.
		if (toInvertParticipationInTests()) {
			participationInTests = !participationInTests;
			ApplicationState.getInstance().setParticipationInTests(participationInTests);
			OneSignalInteractor.getInstance().updateTestTag(participationInTests);
		} else if (!participationInTests) {
			return;
		}

		String message = participationInTests

				? ("Тестирование пушей " + "включено.")
				: ("Тестирование пушей " + "отключено.");

		UserCommunication.getInstance().showMessage(message);
	}

	private void moveToNextScreen() {
		// When the launching intent carries this extra set to true, the splash closes without
		// opening another screen.
		if (getActivity().getIntent().getBooleanExtra(Navigation.KEY_CURRENT_ACTIVITY_IS_ALIVE, false)) {
			closeSplash();
			return;
		}

		// On the first run of this version with recovery pending, the recovery screen opens and
		// the flag is cleared so it is not offered again.
		if (ApplicationState.mCurrentVersionIsStartedFirstTime) {
			if (ApplicationState.getInstance().purchasesShouldBeRecovered()) {
				Navigation.getInstance().recoveryPurchases(getActivity());
				ApplicationState.getInstance().managePurchaseRecovery(false);
				closeSplash();
				return;
			}
		}

		Intent intent = getActivity().getIntent().getParcelableExtra(Intent.EXTRA_INTENT);

		// Only an intent that this app forwarded is started; the splash is open to other apps.
		if (intent != null && Navigation.getInstance().intentIsForwardedHere(getActivity().getIntent())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getActivity().startActivity(intent);
			closeSplash();
			return;

		}

		// Non-empty text directions send the user straight to translation and mark recovery as
		// done. Otherwise, recovery comes first if it is pending and products are loaded, and the
		// packages screen is the final fallback.
		boolean directionsAreLoaded = !LanguageRepository
				.getInstance()
				.getTranslationDirections(LanguageRepository.TranslationDirections.TEXT)
				.isEmpty();

		if (directionsAreLoaded) {
			ApplicationState.getInstance().managePurchaseRecovery(false);
			Navigation.getInstance().showTextTranslation(getActivity());
			closeSplash();
			return;
		}

		if (ApplicationState.getInstance().purchasesShouldBeRecovered()) {
			if (ProductRepository.getInstance().productsAreLoaded()) {
				Navigation.getInstance().recoveryPurchases(getActivity());
				closeSplash();
				return;
			}
		}

		Navigation.getInstance().showPackages(getActivity());
		closeSplash();
	}

	private boolean resumeInstallation() {
		// Returns true when the resume dialog was shown, so the caller stops; the dialog's buttons
		// then continue navigation.
		if (!InstallableEntities.getInstance().installationWasInterrupted()) {
			return false;
		}

		showDialog(Dialog.RESUME_INSTALLATION);
		return true;
	}

	private boolean toInvertParticipationInTests() {
		// Only the host of the launch intent's data URI is compared, exactly and case-sensitively,
		// with "test"; a missing URI or host means no toggle.
		Uri data = getActivity().getIntent().getData();

		if (data == null) {
			return false;
		}

		String host = data.getHost();

		if (host == null) {
			return false;
		}

		return host.equals("test");
	}
	//endregion

	//region Split screen

	private void tryToMoveToNextScreen() {
		// Observer callbacks that arrive while no activity is attached are ignored here.
		if (getActivity() == null) {
			return;
		}

		if (!LingvoApplication.getInstance().isInitialized()) {
			return;
		}

		// While recovery is pending, both conditions must hold. For example, if initialization
		// success arrives first it returns here, and the later product callback passes and
		// navigates.
		if (ApplicationState.getInstance().purchasesShouldBeRecovered()) {
			if (!loadingProductsIsCompleted) {
				return;
			}
		}

		if (arrangeScreenSplitting()) {
			return;
		}

		if (resumeInstallation()) {
			return;
		}

		moveToNextScreen();
	}

	private boolean arrangeScreenSplitting() {
		return false;
	}

	//endregion
}
