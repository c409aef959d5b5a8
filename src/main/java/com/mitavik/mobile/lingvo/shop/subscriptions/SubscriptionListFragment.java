/*
 * Shows the subscription sets as a single-choice list with an options menu and passes each picked
 * set to the activity's presenter. getPresenterType ties the fragment to
 * SubscriptionListPresenter, and getPresenter casts the presenter field to that type. Every menu
 * click is forwarded to that presenter.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionSet;
import com.mitavik.mobile.lingvo.ui.base.BaseListFragment;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;

public final class SubscriptionListFragment extends BaseListFragment<SubscriptionSet> {

	@Override
	public SubscriptionListPresenter getPresenter() {
		return (SubscriptionListPresenter) presenter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the subscription_list menu never
		// appears.
		setHasOptionsMenu(true);
	}

	@Override
	public Class<? extends BaseListPresenter> getPresenterType() {
		return SubscriptionListPresenter.class;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.subscription_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getPresenter().onOptionsItemSelected(item.getItemId());
		// Returns true for every item, because the presenter throws on any id it does not handle.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * SubscriptionPresenter ignores this selection once after requestSubscriptionSetToShow.
	 */
	@Override
	public void onItemSelected(SubscriptionSet subscriptionSet) {
		((SubscriptionActivity) requireActivity()).getPresenter().onSubscriptionSetSelected(subscriptionSet);
	}
}
