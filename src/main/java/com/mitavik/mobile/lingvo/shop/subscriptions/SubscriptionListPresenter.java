/*
 * Attaches one SubscriptionAdapter to the list fragment each time the view attaches and handles
 * the list's options menu. The adapter field is final, so the same adapter gets the current
 * fragment's context on every attach.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;

public final class SubscriptionListPresenter extends BaseListPresenter {

	public final SubscriptionAdapter adapter = new SubscriptionAdapter();

	@Override
	public void onViewAttached() {
		adapter.attachToView(getSubscriptionListFragment().requireContext());
		getSubscriptionListFragment().setListAdapter(adapter);
	}

	public void onOptionsItemSelected(int itemId) {
		switch (itemId) {
			case R.id.menuItemShowInGooglePlay:
				getSubscriptionActivity().getPresenter().openUrlOutsideApplication("https://play.google.com/store/account/subscriptions");
				break;
			default:
				// Only the store-link item is expected, and any other id throws rather than being
				// ignored.
				throw new IllegalArgumentException("Not handled menu item");
		}
	}

	public final SubscriptionListFragment getSubscriptionListFragment() {
		return (SubscriptionListFragment) view;
	}

	public final SubscriptionActivity getSubscriptionActivity() {
		return (SubscriptionActivity) getSubscriptionListFragment().requireActivity();
	}

}
