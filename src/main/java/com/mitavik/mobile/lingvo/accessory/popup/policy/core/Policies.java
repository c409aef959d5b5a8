/*
 * Contract for event-driven counters that decide whether the dialog may be shown.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy.core;

import com.mitavik.mobile.lingvo.accessory.popup.management.Event;

public interface Policies {
    boolean areApplicableTo(Event event);

    boolean dialogCanBeShown();

    void restartAll();

    void tryToApply(Event event);
}
