/*
 * Drives the text translation screen: it turns incoming intents into text for the list fragment,
 * into a shown result or into an activation flow, and it builds the dialog models for its three
 * dialog keys. While resumed, it registers popupManagerListener with the shared PopupManagers, and
 * it removes the listener on pause, so popup conditions raise dialogs only while the screen is in
 * front. Showing the rating prompt resets the analytics offer policies, and showing the analytics
 * offer resets the rating policies. Dialog keys that are not this class's own enum fall through to
 * the superclass.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.mitavik.mobile.lingvo.accessory.popup.management.Popup;
import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagerListener;
import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.languages.LanguageRepository;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.network.NetworkUtils;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultActivityPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.InformationDialogModel;

public final class TextTranslationActivityPresenter extends TranslationResultActivityPresenter {

	public enum Dialog implements DialogKey {
		OFFER_ANALYTICS,
		ON_CLIPBOARD_TRANSLATION,
		RATE_APPLICATION
	}

	/**
	 * PopupManagers calls this once a popup's conditions are all met. The rating prompt appears
	 * only when the network is available; otherwise the callback does nothing. The analytics offer
	 * is first recorded as shown with its manager, then displayed.
	 */
	public final PopupManagerListener popupManagerListener = new PopupManagerListener() {
		@Override
		public void onAllConditionsMet(Popup popup) {
			switch (popup) {
				case RATING_REQUEST:
					if (NetworkUtils.networkIsAvailable()) {
						PopupManagers.getInstance().analyticsOfferManager.resetPolicies();
						showDialog(Dialog.RATE_APPLICATION);
					}
					break;
				case ANALYTICS_OFFER:
					PopupManagers.getInstance().analyticsOfferManager.onShownPopup();
					PopupManagers.getInstance().ratingRequestManager.resetPolicies();
					showDialog(Dialog.OFFER_ANALYTICS);
			}
		}
	};

	@Override
	public DialogModel getDialogModel(DialogKey key) {
		if (key instanceof Dialog) {
			switch ((Dialog) key) {
				case OFFER_ANALYTICS: {
					DialogModel model = new DialogModel() {
						@Override
						public void onNegativeButtonClick() {
							// "Later" only pauses the offer manager, and "Accept" switches
							// analytics on through ApplicationState.
							PopupManagers.getInstance().analyticsOfferManager.pause();
						}

						@Override
						public void onPositiveButtonClick() {
							ApplicationState.getInstance().manageAnalytics(true);
						}
					};
					model.setTitle(R.string.titleOfferAnalytics);
					model.setMessage(R.string.messageOfferAnalytics);
					model.setNegativeButton(R.string.buttonLater);
					model.setPositiveButton(R.string.buttonAccept);
					return model;
				}
				case ON_CLIPBOARD_TRANSLATION: {
					DialogModel model = new InformationDialogModel(R.string.messageFirstClipboardTranslation);
					model.setCancelable();
					return model;
				}
				case RATE_APPLICATION: {
					DialogModel model = new DialogModel() {
						@Override
						public void onNegativeButtonClick() {
							// "Never" finishes the rating request manager, while "Later" reports a
							// postponed rating instead.
							PopupManagers.getInstance().ratingRequestManager.finish();
						}

						@Override
						public void onNeutralButtonClick() {
							PopupManagers.getInstance().ratingRequestManager.onPostponedRating();
						}

						@Override
						public void onPositiveButtonClick() {
							// The market scheme is tried first and the web address only if no
							// activity resolves it. The manager is finished in every case, even
							// when neither intent can be started.
							Uri deeplinkUri = Uri.parse("market://details?id=com.mitavik.mobile.lingvo.market");
							if (!tryStartActivity(new Intent(Intent.ACTION_VIEW, deeplinkUri))) {
								Uri urlUri = Uri.parse("https://play.google.com/store/apps/details?id=com.mitavik.mobile.lingvo.market");
								tryStartActivity(new Intent(Intent.ACTION_VIEW, urlUri));
							}
							PopupManagers.getInstance().ratingRequestManager.finish();
						}

						// Checking resolveActivity first keeps startActivity from being called
						// with an intent that nothing handles, which would throw
						// ActivityNotFoundException.
						public final boolean tryStartActivity(Intent intent) {
							if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
								return false;
							}
							getActivity().startActivity(intent);
							return true;
						}
					};
					model.setMessage(R.string.messageSuggestionToRateApplication);
					model.setNegativeButton(R.string.buttonNever);
					model.setNeutralButton(R.string.buttonLater);
					model.setPositiveButton(R.string.buttonRate);
					return model;
				}
			}
			throw new IllegalArgumentException("Not handled dialog " + key);
		}
		return super.getDialogModel(key);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume so that no popup callback reaches a paused screen.
		PopupManagers.getInstance().resetListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		PopupManagers.getInstance().setListener(popupManagerListener);
	}

	@Override
	public void showResult(TranslationRequest request, boolean dataComesFromUser) {
		// In split screen, each shown result passes the popup extra check. Outside it, only
		// finishStandalone does.
		if (ApplicationState.getInstance().toSplitScreen()) {
		    PopupManagers.getInstance().passExtraCheck();
		}
		// The keyboard is hidden only when a user click on a list item brought user data and the
		// detail is not standalone.
		if (getActivity().getListFragment().getPresenter().userInitiatedClick() && dataComesFromUser &&
			!detailFragmentIsStandalone()) {
			getActivity().getListFragment().hideKeyboardIfShown();
		}
		super.showResult(request, dataComesFromUser);
	}

	@Override
	public void finishStandalone() {
		// Leaving a standalone detail also counts as passing the popup extra check.
		PopupManagers.getInstance().passExtraCheck();
		super.finishStandalone();
	}

	@Override
	public TextTranslationActivity getActivity() {
		return (TextTranslationActivity) view;
	}

	@Override
	public LanguageRepository.TranslationDirections getTranslationDirections() {
		return LanguageRepository.TranslationDirections.TEXT;
	}

	@Override
	public void handleIntent(@NonNull Intent intent) {
		// An intent without an action carries its text in extras. If the text is missing, nothing
		// happens, and a missing clipboard flag counts as false.
		if (intent.getAction() == null) {
			String text = intent.getStringExtra("KEY_TRANSLATED_TEXT");
			if (text == null) {
			    return;
			}
			translate(text, intent.getBooleanExtra("KEY_TEXT_IS_FROM_CLIPBOARD", false));
			return;
		}
		switch (intent.getAction()) {
			case Intent.ACTION_SEARCH:
				String query = intent.getStringExtra(SearchManager.QUERY);
				// The query may be null; setTranslatedText ignores null.
				getActivity().getListFragment().setTranslatedText(query);
				break;
			case Intent.ACTION_VIEW:
				// A view intent needs data with a non-empty host, and that host selects the
				// deeplink kind.
				if (intent.getData() != null) {
					String host = intent.getData().getHost();
					if(!TextUtils.isEmpty(host)) {
						handleDeeplink(host, intent.getData());
					}
				}
				break;
			default:
				// Any action other than search or view, or no action at all, is handled above or
				// throws here.
				throw new RuntimeException("Not supported action " + intent.getAction());
		}
	}

	@VisibleForTesting
	public void applyPromocodeDeeplink(Uri uri) {
		String promocodeUri = uri.toString();
		// Nothing happens unless ApplicationState accepts the whole URI.
		if (!ApplicationState.getInstance().tryToApplyPromocodeDeeplink(promocodeUri)) {
			return;
		}

		String path = uri.getPath();
		// The leading slash is dropped, so a path of "/ABC12" gives "ABC12"; a null path gives an
		// empty code.
		String activationCode = path == null ? "" : path.substring(1);
		Navigation.getInstance().initiateActivation(getActivity(), activationCode);
	}

	@VisibleForTesting
	public void translate(String text, boolean dataFromClipboard) {
		// In single-pane mode, an open detail is closed first so that the list with the new text
		// is visible.
		if (!ApplicationState.getInstance().toSplitScreen() && !getActivity().detailStackIsEmpty()) {
			getActivity().onUpButtonClick();
		}
		getActivity().getListFragment().setTranslatedText(text);
		// Only text from the clipboard can bring up the one-time hint, and only when
		// ApplicationState reports that the hint has not yet been shown.
		if (!dataFromClipboard) {
		    return;
		}
		boolean previouslyShown = ApplicationState.getInstance().checkIfClipboardTranslatedPromptWasShown();
		if (previouslyShown) {
		    return;
		}
		showDialog(Dialog.ON_CLIPBOARD_TRANSLATION);
	}

	public final void handleDeeplink(String path, Uri uri) {
		// Hosts other than "article" and "promocode" are ignored without error.
		switch (path) {
			case "article":
				showResult(uri);
				break;
			case "promocode":
				applyPromocodeDeeplink(uri);
				break;
		}
	}
}
