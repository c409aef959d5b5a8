package com.mitavik.mobile.lingvo.shop.model.states;

/**
 * Whether the files of a dictionary, morphology, package or sound are on disk.
 */
public enum EntityState {
    EXISTING,
    ABSENT,
    UNKNOWN
}
