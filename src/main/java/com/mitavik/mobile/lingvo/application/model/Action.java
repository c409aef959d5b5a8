/*
 * Actions that Navigation.performAction dispatches, each holding the string resource id of its
 * label.
 */
package com.mitavik.mobile.lingvo.application.model;

import com.mitavik.mobile.lingvo.market.R;

public enum Action {

    // Values

    ACTIVATE_SERIAL_NUMBER(R.string.labelActivateSerialNumber),
    OPEN_LINK(R.string.labelFollowLink),
    SHOW_PACKAGE(R.string.labelShowPackage),
    SHOW_PROMOTION_PACKAGES(R.string.labelShowPackages);

    // Public fields

    public final int labelId;

    // Constructor

    Action(int labelId) {
        this.labelId = labelId;
    }
}
