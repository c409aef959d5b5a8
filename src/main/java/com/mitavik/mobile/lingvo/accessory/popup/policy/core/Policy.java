/*
 * A single counting rule: apply records an action, restart clears it, and dialogCanBeShown checks
 * the target.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy.core;

public interface Policy {
    boolean dialogCanBeShown();

    void apply();

    void restart();
}
