package com.mitavik.mobile.lingvo.shop.packages;

import com.mitavik.mobile.lingvo.shop.model.Package;

/**
 * The package actions a row or the detail offers.
 */
public interface PackageHandler {
    void buyPackage(Package pkg);

    void deletePackage(Package pkg);

    void installPackage(Package pkg);
}
