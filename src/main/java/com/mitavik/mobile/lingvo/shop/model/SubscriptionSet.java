package com.mitavik.mobile.lingvo.shop.model;

import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The subscriptions of one offer, one per period, with descriptions keyed by ISO language code.
 */
public final class SubscriptionSet implements Serializable {

    public final String id;
    public final String name;
    public final Map<String, String> descriptions = new HashMap<>();
    public final Map<SubscriptionPeriod, Subscription> subscriptions = new EnumMap<>(SubscriptionPeriod.class);

    public SubscriptionSet(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Falls back to the English description, then to none.
     */
    public String getDescription(Language language) {
        String description = descriptions.get(language.isoCode);
        return description != null ? description : descriptions.containsKey("en") ? descriptions.get("en") : "";
    }

    public Subscription getSubscription(SubscriptionPeriod period) {
        return subscriptions.get(period);
    }

    /**
     * The subscription that is bought or being bought, if any.
     */
    public Subscription getSelectedSubscription() {
        for (Subscription subscription : subscriptions.values()) {
            if (subscription.state == SubscriptionState.PURCHASED || subscription.state == SubscriptionState.BEING_PURCHASED) {
                return subscription;
            }
        }
        return null;
    }
}
