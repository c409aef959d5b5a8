/*
 * Holds the whole catalogue in maps keyed by id, filled by LingvoServerClient.loadProducts.
 */
package com.mitavik.mobile.lingvo.shop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue as loaded from the server (cached in Products.dat).
 */
public final class Products implements Serializable {

    /**
     * Its areLoaded stays false, which tells it apart from a catalogue that was actually loaded.
     */
    public static final Products EMPTY_INSTANCE = new Products();

    public boolean areLoaded;
    public long timestamp;
    public final Map<String, Dictionary> dictionaries = new HashMap<>();
    public final Map<String, Morphology> morphologies = new HashMap<>();
    public final Map<String, Package> packages = new HashMap<>();
    public final Map<String, Sound> sounds = new HashMap<>();
    public final Map<String, Subscription> subscriptions = new HashMap<>();
    public final Map<String, SubscriptionSet> subscriptionSets = new HashMap<>();
    /**
     * Filled in the order the server lists the packages.
     */
    public final List<Package> salePackages = new ArrayList<>();

    public boolean haveHits() {
        return havePromotion(Promotion.HIT);
    }

    public boolean haveNews() {
        return havePromotion(Promotion.NEW);
    }

    /**
     * A linear scan that stops at the first package with the given promotion; an empty catalogue
     * gives false.
     */
    private boolean havePromotion(Promotion promotion) {
        for (Package pack : packages.values()) {
            if (pack.promotion == promotion) {
                return true;
            }
        }
        return false;
    }
}
