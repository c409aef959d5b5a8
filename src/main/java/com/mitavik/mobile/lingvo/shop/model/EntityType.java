/*
 * Names the four kinds of product the shop handles.
 */
package com.mitavik.mobile.lingvo.shop.model;

public enum EntityType {
    DICTIONARY,
    MORPHOLOGY,
    PACKAGE,
    SOUND
}
