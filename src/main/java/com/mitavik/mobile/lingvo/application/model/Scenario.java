/*
 * Purchase scenario constants, stored by name and restored with valueOf.
 */
package com.mitavik.mobile.lingvo.application.model;

public enum Scenario {
    NO,
    PURCHASE_VIA_PUSH,
    PURCHASE_VIA_FULLSCREEN_ANNOUNCEMENT,
    PURCHASE_VIA_ANNOUNCEMENT_IN_DRAWER
}
