/*
 * Identifies the popup a manager controls, passed to the listener once its conditions are met.
 */
package com.mitavik.mobile.lingvo.accessory.popup.management;

public enum Popup {
    ANALYTICS_OFFER,
    RATING_REQUEST,
}
