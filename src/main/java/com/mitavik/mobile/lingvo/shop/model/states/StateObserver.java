package com.mitavik.mobile.lingvo.shop.model.states;

/**
 * Told whenever a product state (file, sale or subscription) changes.
 */
public interface StateObserver {
    void onStateChange();
}
