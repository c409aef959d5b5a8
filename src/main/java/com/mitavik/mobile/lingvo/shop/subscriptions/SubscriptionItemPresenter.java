/*
 * Runs the detail screen for one subscription set. When its view first attaches, it loads the set
 * from ProductRepository and registers a state observer that refreshes the fragment's state
 * element. Purchases start through PurchaseHelper, and the results come back to purchaseObserver
 * and inventoryObserver. Each observer picks a Dialog key, which getDialogModel turns into a model
 * for the activity's presenter to show. onCleared unregisters the observer only when the set was
 * found, matching the registration.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.PremiumFeature;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Subscription;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionSet;
import com.mitavik.mobile.lingvo.shop.model.states.StateObserver;
import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseHelper;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseType;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.InformationDialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

public final class SubscriptionItemPresenter extends BasePresenter {

	@Override
	public DialogModel getDialogModel(DialogKey key) {
		// Keys must be Dialog values, because the cast comes before the fallback to the base
		// class.
		Dialog dialog = (Dialog) key;
		switch (dialog) {
			case ENABLE_CONJUGATOR:
				return new QuestionDialogModel(R.string.questionEnableConjugator) {
					@Override
					public void onPositiveButtonClick() {
						// Accepting switches the default translation result, which is what both
						// observers check with inflectedFormsAreDefaultResult before offering this
						// dialog again.
						ApplicationState.getInstance().switchDefaultTranslationResult();
					}
				};
			case ON_PENDING_PURCHASE:
				return new InformationDialogModel(R.string.messagePendingPurchase);
			case ON_PURCHASE_FAILURE:
				return new InformationDialogModel(R.string.messagePurchaseIssue);
			case ON_PURCHASE_RECOVERY_FAILURE:
				return new InformationDialogModel(R.string.messagePurchaseRecoveryIssue);
		}
		return super.getDialogModel(key);
	}

	public final SubscriptionItemFragment getFragment() {
		return (SubscriptionItemFragment) view;
	}

	/**
	 * When products exist, only the conjugator's set offers the conjugator, and only while
	 * inflected forms are not the default result. A query with no products shows the
	 * recovery-failure message instead.
	 */
	public final PurchaseHelper.InventoryObserver inventoryObserver = new PurchaseHelper.InventoryObserver() {
		@Override
		public void onQueryCompleted(boolean productsExist) {
			if (productsExist) {
				if (ApplicationState.getInstance().inflectedFormsAreDefaultResult()) {
					return;
				}
				// This compares the whole set id, while purchaseObserver matches a subscription id
				// against the same set id by prefix.
				if (subscriptionSet.id.equals(PremiumFeature.CONJUGATOR.subscriptionSetId)) {
					getActivity().getPresenter().showDialog(Dialog.ENABLE_CONJUGATOR);
				}
			} else {
				getActivity().getPresenter().showDialog(Dialog.ON_PURCHASE_RECOVERY_FAILURE);
			}
		}
	};

	public final StateObserver stateObserver = new StateObserver() {
		@Override
		public void onStateChange() {
			updateDisposableViewElement(SubscriptionItemFragment.Element.SUBSCRIPTION_STATE);
		}
	};

	public final PurchaseHelper.PurchaseObserver purchaseObserver = new PurchaseHelper.PurchaseObserver() {
		@Override
		public void onCompletion(int response, String subscriptionId) {
			// Any response other than 0 resets the subscription state; 1 does so without a dialog
			if (response != 0) {
				// For example, response 6 with a non-null id shows the pending message, response 6
				// with a null id shows the failure message, and response 1 shows nothing.
				if (response != 1) {
					if (response == 6 && subscriptionId != null) {
						getActivity().getPresenter().showDialog(Dialog.ON_PENDING_PURCHASE);
					} else {
						getActivity().getPresenter().showDialog(Dialog.ON_PURCHASE_FAILURE);
					}
				}
				// The reset runs for every non-zero response, whether or not a dialog was shown; it
				// goes to the set's subscription being purchased (states are kept by subscription id).
				for (Subscription subscription : subscriptionSet.subscriptions.values()) {
					if (subscription.state == SubscriptionState.BEING_PURCHASED) {
						ProductRepository.getInstance().setSubscriptionState(
								subscription.id, SubscriptionState.NOT_PURCHASED);
					}
				}
				return;
			}
			// On response 0, the conjugator is offered only for subscription ids that begin with
			// the conjugator's set id.
			if (ApplicationState.getInstance().inflectedFormsAreDefaultResult()) {
				return;
			}
			if (subscriptionId != null
					&& subscriptionId.startsWith(PremiumFeature.CONJUGATOR.subscriptionSetId)) {
				getActivity().getPresenter().showDialog(Dialog.ENABLE_CONJUGATOR);
			}
		}
	};

	public final SubscriptionActivity getActivity() {
		return (SubscriptionActivity) getFragment().requireActivity();
	}

	/**
	 * Null until onViewAttachedFirstTime finds the set, and it stays null for an unknown id. The
	 * observers and showInGooglePlay expect it to be set.
	 */
	public SubscriptionSet subscriptionSet;

	public void startSubscriptionPurchase(String productId) {
		// Without a PurchaseHelper instance the purchase request does nothing.
		if (PurchaseHelper.getInstance() == null) {
			return;
		}
		PurchaseHelper.getInstance().startPurchase(getFragment().requireActivity(), PurchaseType.SUBSCRIPTION,
				productId, purchaseObserver, inventoryObserver);
	}

	public SubscriptionSet getSubscriptionSet() {
		return subscriptionSet;
	}

	@Override
	public void onViewAttachedFirstTime() {
		subscriptionSet = ProductRepository.getInstance().getSubscriptionSetById(getFragment().getSubscriptionSetId());
		// With an unknown id the view is neither refreshed nor observed, so onCleared skips
		// unregistering.
		if (subscriptionSet == null) {
			return;
		}
		updateDisposableViewElement(SubscriptionItemFragment.Element.SUBSCRIPTION_STATE);
		ProductRepository.getInstance().registerStateObserver(stateObserver);
	}

	@Override
	public void onCleared() {
		super.onCleared();
		if (subscriptionSet == null) {
			return;
		}
		ProductRepository.getInstance().unregisterStateObserver(stateObserver);
	}

	public void showInGooglePlay() {
		// The store page is built from the selected subscription's id, so a set with nothing
		// selected throws.
		Subscription selectedSubscription = subscriptionSet.getSelectedSubscription();
		if (selectedSubscription == null) {
			throw new IllegalStateException("No selected subscription");
		}
		String url = "https://play.google.com/store/account/subscriptions?sku=" + selectedSubscription.id
				+ "&package=com.mitavik.mobile.lingvo.market";
		getActivity().getPresenter().openUrlOutsideApplication(url);
	}

	public enum Dialog implements DialogKey {
		ENABLE_CONJUGATOR,
		ON_PENDING_PURCHASE,
		ON_PURCHASE_FAILURE,
		ON_PURCHASE_RECOVERY_FAILURE
	}
}
