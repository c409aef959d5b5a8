/*
 * Pairs each promotion with whether it shows a badge and the resources for that badge.
 */
package com.mitavik.mobile.lingvo.shop.model;

import com.mitavik.mobile.lingvo.market.R;

/**
 * A package's promotion, with the badge a list row shows for it.
 */
public enum Promotion {
    /**
     * NONE shows no badge, so its zero resource ids are never used.
     */
    NONE(false, 0, 0),
    HIT(true, R.string.labelPromotionHit, R.color.promotion_hit),
    NEW(true, R.string.labelPromotionNew, R.color.promotion_new),
    SALE(true, R.string.labelPromotionSale, R.color.promotion_sale),
    FREE(true, R.string.labelPromotionFree, R.color.promotion_free);

    public final boolean toShowBadge;
    public final int badgeTextId;
    public final int badgeColorId;

    Promotion(boolean toShowBadge, int badgeTextId, int badgeColorId) {
        this.toShowBadge = toShowBadge;
        this.badgeTextId = badgeTextId;
        this.badgeColorId = badgeColorId;
    }

    /**
     * Case-insensitive; null or an unknown name gives defaultValue.
     */
    public static Promotion getByName(String name, Promotion defaultValue) {
        // Scans the constants in declaration order; since no two names differ only by case, at
        // most one can match.
        for (Promotion promotion : values()) {
            if (promotion.name().equalsIgnoreCase(name)) {
                return promotion;
            }
        }
        return defaultValue;
    }
}
