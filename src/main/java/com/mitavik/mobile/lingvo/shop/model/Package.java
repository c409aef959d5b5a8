/*
 * Holds one catalogue package and derives its sale flag and download size from its fields. Only
 * clientsVersion and saleState change after construction.
 */
package com.mitavik.mobile.lingvo.shop.model;

import com.mitavik.mobile.lingvo.shop.model.states.PackageSaleState;

import java.util.Collection;
import java.util.Collections;

/**
 * A catalogue package of dictionaries. Prices are in US dollars; clientsVersion is the version of
 * the package this client got (the purchased one for bought packages), currentVersion the latest.
 */
public final class Package extends Entity {

    public final String name;
    public final double price;
    public final double originalPrice;
    public final int entryCount;
    public final Promotion promotion;
    public final Collection<Dictionary> dictionaries;
    public final int currentVersion;
    public final Collection<Version> versions;
    public int clientsVersion;
    /**
     * Starts as UNKNOWN until the shop sets it.
     */
    public PackageSaleState saleState = PackageSaleState.UNKNOWN;

    public Package(String id, String name, double price, double originalPrice, int entryCount, Promotion promotion,
                   Collection<Dictionary> dictionaries, int currentVersion, Collection<Version> versions) {
        super(id);
        this.name = name;
        this.price = price;
        this.originalPrice = originalPrice;
        this.entryCount = entryCount;
        this.promotion = promotion;
        this.dictionaries = dictionaries;
        this.currentVersion = currentVersion;
        // A null collection becomes an empty list, so callers can iterate it without checking.
        this.versions = versions == null ? Collections.<Version>emptyList() : versions;
        // The parser overwrites this when the server sends a "version".
        this.clientsVersion = currentVersion;
    }

    public boolean isFree() {
        // Exact comparison, so only a price of exactly 0 counts as free.
        return price == 0;
    }

    public boolean isOnSale() {
        // A SALE badge alone is not enough: a package marked SALE at an unchanged price is not on
        // sale.
        return promotion == Promotion.SALE && originalPrice > price;
    }

    public long getFileSize() {
        long size = 0;
        // Sums the dictionary sizes, e.g. 10 and 20 give 30; a package with no dictionaries gives
        // 0.
        for (Dictionary dictionary : dictionaries) {
            size += dictionary.fileSize;
        }
        return size;
    }
}
