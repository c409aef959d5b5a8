/*
 * Lists the two purchase kinds, each paired with its fixed SKU type string.
 */
package com.mitavik.mobile.lingvo.shop.purchases;

public enum PurchaseType {
    /** In-App Purchases */
    IN_APP("inapp"),

    /** Subscriptions */
    SUBSCRIPTION("subs");

    PurchaseType(String skuType) {
        this.skuType = skuType;
    }

    public final String skuType;
}
