package com.mitavik.mobile.lingvo.shop.model;

/**
 * Features unlocked by a subscription set; its subscription ids start with the set id.
 */
public enum PremiumFeature {
    CONJUGATOR("com.mitavik.lingvomobile.subscription.conjugator");

    public final String subscriptionSetId;

    PremiumFeature(String subscriptionSetId) {
        this.subscriptionSetId = subscriptionSetId;
    }
}
