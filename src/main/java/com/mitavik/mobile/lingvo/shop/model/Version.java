package com.mitavik.mobile.lingvo.shop.model;

import java.io.Serializable;

/**
 * A package version that was sold until expiredDate (UTC, yyyy-MM-dd'T'HH:mm:ss'Z').
 */
public final class Version implements Serializable {

    public final int version;
    public final String expiredDate;

    public Version(int version, String expiredDate) {
        this.version = version;
        this.expiredDate = expiredDate;
    }
}
