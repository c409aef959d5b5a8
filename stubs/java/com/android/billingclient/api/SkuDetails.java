// Stand-in for Google Play Billing Library 4.x (SkuDetails): a product with its formatted prices.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;
    private final String originalPrice;

    public SkuDetails(String sku, String price, String originalPrice) {
        this.sku = sku;
        this.price = price;
        this.originalPrice = originalPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
