/*
 * Holds a subscription's id and period from the server, plus its state, renewal flag and price,
 * which are filled in later.
 */
package com.mitavik.mobile.lingvo.shop.model;

import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;

import java.io.Serializable;

/**
 * One Play subscription (one period of a set); its price comes from Play.
 */
public final class Subscription implements Serializable {

    public final String id;
    public final SubscriptionPeriod period;
    /**
     * Stays UNKNOWN until purchase data arrives.
     */
    public SubscriptionState state = SubscriptionState.UNKNOWN;
    public boolean isAutoRenewing;
    /**
     * Starts empty so it is never null before Play supplies a price.
     */
    public String price = "";

    public Subscription(String id, SubscriptionPeriod period) {
        this.id = id;
        this.period = period;
    }

    public SubscriptionState getState() {
        return state;
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        // A null price is stored as an empty string.
        this.price = price == null ? "" : price;
    }
}
