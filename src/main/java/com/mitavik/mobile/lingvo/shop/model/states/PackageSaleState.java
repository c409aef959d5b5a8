/*
 * Sale states of a package, without the install states PackageState adds.
 */
package com.mitavik.mobile.lingvo.shop.model.states;

public enum PackageSaleState {
    UNKNOWN,
    FREE,
    PURCHASED,
    BEING_PURCHASED,
    NOT_PURCHASED
}
