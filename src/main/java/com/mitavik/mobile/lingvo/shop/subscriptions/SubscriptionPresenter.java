/*
 * Master-detail presenter for the subscription screen. It asks PurchaseHelper to query
 * subscriptions on each resume and opens a detail fragment for a set chosen in the list.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import com.mitavik.mobile.lingvo.shop.model.SubscriptionSet;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseHelper;
import com.mitavik.mobile.lingvo.ui.master_detail.MasterDetailPresenter;

public final class SubscriptionPresenter extends MasterDetailPresenter {

	public boolean subscriptionSetIsRequestedToBeShown = false;

	@Override
	public void onResume() {
		super.onResume();
		if (PurchaseHelper.getInstance() != null) {
			PurchaseHelper.getInstance().querySubscriptions();
		}
	}

	/**
	 * A pending request turns the next selection into a no-op and clears the flag, so each request
	 * skips exactly one selection.
	 */
	public void onSubscriptionSetSelected(SubscriptionSet subscriptionSet) {
		if (subscriptionSetIsRequestedToBeShown) {
			subscriptionSetIsRequestedToBeShown = false;
			return;
		}
		getActivity().setDetailFragment(SubscriptionItemFragment.newInstance(subscriptionSet.id));
	}

	public void requestSubscriptionSetToShow() {
		subscriptionSetIsRequestedToBeShown = true;
	}

}
