/*
 * A Policies implementation that ignores every event and never allows the dialog; restartAll and
 * tryToApply do nothing.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy.core;

import com.mitavik.mobile.lingvo.accessory.popup.management.Event;

public final class StubPolicies implements Policies {
    @Override
    public boolean areApplicableTo(Event event) {
        return false;
    }

    @Override
    public boolean dialogCanBeShown() {
        return false;
    }

    @Override
    public void restartAll() {
    }

    @Override
    public void tryToApply(Event event) {

    }
}
