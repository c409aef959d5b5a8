package com.mitavik.mobile.lingvo.shop.model.states;

import com.mitavik.mobile.lingvo.market.R;

/**
 * The state a package is shown in: its sale state, unless it is installed or being installed.
 */
public enum PackageState {
    UNKNOWN(R.string.labelPackageStateUnknown),
    FREE(R.string.labelPackageStateFree),
    PURCHASED(R.string.labelPackageStatePurchased),
    BEING_PURCHASED(R.string.labelPackageStateBeingPurchased),
    NOT_PURCHASED(R.string.labelPackageStateNotPurchased),
    INSTALLED(R.string.labelPackageStateInstalled),
    BEING_INSTALLED(R.string.labelPackageStateBeingInstalled);

    public final int labelId;

    PackageState(int labelId) {
        this.labelId = labelId;
    }
}
