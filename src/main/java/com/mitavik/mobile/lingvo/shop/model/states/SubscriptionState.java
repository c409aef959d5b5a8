/*
 * Purchase states of a subscription, each with a label resource.
 * SubscriptionSet.getSelectedSubscription treats PURCHASED and BEING_PURCHASED as selected.
 */
package com.mitavik.mobile.lingvo.shop.model.states;

import com.mitavik.mobile.lingvo.market.R;

public enum SubscriptionState {
    UNKNOWN(R.string.labelSubscriptionStateUnknown),
    PURCHASED(R.string.labelSubscriptionStatePurchased),
    BEING_PURCHASED(R.string.labelSubscriptionStateBeingPurchased),
    NOT_PURCHASED(R.string.labelSubscriptionStateNotPurchased);

    public final int labelId;

    SubscriptionState(int labelId) {
        this.labelId = labelId;
    }
}
