/*
 * Contract for persistent gates: set arms, reset releases or counts down, and isActive reports
 * blocking.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy.core;

public interface Lock {
    boolean isActive();
    void reset();
    void set();
}
