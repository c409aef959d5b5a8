/*
 * Sets up the analytics-offer popup on top of PopupManager. It has its own storage name, policies
 * fed by two translation-viewing events, and attempt, crash, error and time locks. The base
 * constructor calls setupPolicies and setupLocks, so these overrides run before any field of this
 * subclass would be assigned and must not rely on one.
 */
package com.mitavik.mobile.lingvo.accessory.popup.management;

import com.mitavik.mobile.lingvo.accessory.popup.policy.BasePolicies;
import com.mitavik.mobile.lingvo.accessory.popup.policy.Locks;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.LockType;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Policies;
import com.mitavik.mobile.lingvo.application.LingvoApplication;

/**
 * Controls when the user is offered to allow analytics data collection.
 */
public final class AnalyticsOfferManager extends PopupManager {

    public AnalyticsOfferManager() {
        super("analytics.manager_analytics");
    }

    @Override
    public Popup getType() {
        return Popup.ANALYTICS_OFFER;
    }

    @Override
    public Policies setupPolicies() {
        BasePolicies policies = new BasePolicies("analytics");

        policies.addTimedIncrementPolicy(LingvoApplication.getContext(), Event.TRANSLATION_RESULT_VIEWED);
        policies.addTimedIncrementPolicy(LingvoApplication.getContext(), Event.EXTERNAL_BRIEF_TRANSLATION_VIEWED);

        return policies;
    }

    @Override
    public Locks setupLocks() {
        Locks locks = new Locks("analytics");

        // Of these locks, only the attempt lock makes dialogCanBeShown finish the manager for
        // good; the others just block the dialog while they are active.
        locks.addAttemptLock(2);
        locks.addCrashLock(3);
        locks.addErrorLock(1);
        locks.addTimeLock(14);

        return locks;
    }

    public void onShownPopup() {
        // Each shown popup counts down one attempt; once none is left, dialogCanBeShown finishes the
        // manager.
        locks.reset(LockType.ATTEMPT);
    }
}
