/*
 * Configures the rating-request popup: its policies count only viewed translation results, and it
 * adds crash, error and time locks but no attempt lock. After passing an event here, PopupManagers
 * asks popupShouldBeShown and withholds that event from the analytics manager while it is true, so
 * this popup takes precedence.
 */
package com.mitavik.mobile.lingvo.accessory.popup.management;

import com.mitavik.mobile.lingvo.accessory.popup.policy.BasePolicies;
import com.mitavik.mobile.lingvo.accessory.popup.policy.Locks;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.LockType;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Policies;
import com.mitavik.mobile.lingvo.application.LingvoApplication;

/**
 * Controls when the user is asked to rate the application.
 */
public final class RatingRequestManager extends PopupManager {

    public RatingRequestManager() {
        super("rate.manager_rateUs");
    }

    @Override
    public Popup getType() {
        return Popup.RATING_REQUEST;
    }

    @Override
    public Policies setupPolicies() {
        BasePolicies policies = new BasePolicies("rate");

        policies.addTimedIncrementPolicy(LingvoApplication.getContext(), Event.TRANSLATION_RESULT_VIEWED);

        return policies;
    }

    @Override
    public Locks setupLocks() {
        Locks locks = new Locks("rate");

        locks.addCrashLock(3);
        locks.addErrorLock(1);
        locks.addTimeLock(21);

        return locks;
    }

    /** Pauses this manager if it is initialized or already paused. */
    public void onPostponedRating() {
        // UNINITIALIZED and FINISHED fall through the switch untouched, so a finished manager gets
        // no new time lock and no policy restart.
        switch (getState()) {
        case INITIALIZED:
        case PAUSED:
            pause();
            break;
        }
    }

    public boolean popupShouldBeShown() {
        return getState() != State.FINISHED && !locks.isActive(LockType.TIME);
    }
}
