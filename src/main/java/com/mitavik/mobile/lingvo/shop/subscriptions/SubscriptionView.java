/*
 * Table view for one subscription. setSubscription fills in the period, price and purchase click,
 * and manageState then shows either the purchase row or the state rows. A null subscription leaves
 * the content unfilled and makes manageState do nothing.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Subscription;
import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;

public final class SubscriptionView extends TableLayout {

	public final TableRow purchaseRow;
	public final TableRow stateRow;
	public final TextView stateView;
	public final TableRow autoRenewalRow;
	public final TextView autoRenewalView;

	public Subscription subscription;

	public SubscriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_subscription, this);
		purchaseRow = findViewById(R.id.purchaseRow);
		stateRow = findViewById(R.id.stateRow);
		stateView = findViewById(R.id.state);
		autoRenewalRow = findViewById(R.id.autoRenewal);
		autoRenewalView = findViewById(R.id.autoRenewalState);
	}

	/**
	 * Every row is hidden and every icon cleared first, so a state change leaves nothing from the
	 * previous state. With markState false, only a NOT_PURCHASED subscription gets the purchase
	 * row. With markState true, the state label shows, and a PURCHASED subscription also gets an
	 * icon and an auto-renewal line.
	 */
	public void manageState(boolean markState) {
		if (subscription == null) {
			return;
		}
		purchaseRow.setVisibility(GONE);
		stateRow.setVisibility(GONE);
		// A resource id of zero removes the drawable at each position.
		stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		autoRenewalRow.setVisibility(GONE);
		autoRenewalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (!markState) {
			if (subscription.getState() == SubscriptionState.NOT_PURCHASED) {
				purchaseRow.setVisibility(VISIBLE);
			}
			return;
		}
		stateRow.setVisibility(VISIBLE);
		stateView.setText(subscription.getState().labelId);
		if (subscription.getState() == SubscriptionState.PURCHASED) {
			stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ready, 0);
			autoRenewalRow.setVisibility(VISIBLE);
			if (subscription.isAutoRenewing()) {
				autoRenewalView.setText(R.string.labelEnabledAutoRenewal);
				autoRenewalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ready, 0);
			} else {
				autoRenewalView.setText(R.string.labelDisabledAutoRenewal);
			}
		}
	}

	public interface PurchaseListener {
		void purchase(String subscriptionId);
	}

	public void setSubscription(Subscription subscription, PurchaseListener purchaseListener) {
		this.subscription = subscription;
		if (subscription == null) {
			return;
		}
		findViewById(R.id.root).setVisibility(VISIBLE);
		((TextView) findViewById(R.id.period)).setText(subscription.period.labelId);
		// An empty price keeps whatever localPrice text the layout already has.
		if (!subscription.getPrice().isEmpty()) {
			((TextView) findViewById(R.id.localPrice)).setText(subscription.getPrice());
		}
		// The handler sends the id of the subscription passed to this call and replaces any
		// handler set before.
		findViewById(R.id.purchase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				purchaseListener.purchase(subscription.id);
			}
		});
	}

}
