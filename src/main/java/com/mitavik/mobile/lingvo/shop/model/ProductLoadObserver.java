package com.mitavik.mobile.lingvo.shop.model;

/**
 * Told when a catalogue load ends; the argument is a string resource describing the outcome.
 */
public interface ProductLoadObserver {
    void onSuccess(int messageResId);

    default void onFailure(int messageResId) {
    }
}
