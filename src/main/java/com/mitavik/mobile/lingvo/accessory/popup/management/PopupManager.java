/*
 * Decides for one popup whether its dialog may be shown, and persists its lifecycle state as an
 * enum ordinal in Storage. The state picks the policy container: UNINITIALIZED and FINISHED get
 * StubPolicies, while INITIALIZED and PAUSED get the subclass's setupPolicies. invoke routes an
 * applicable event to the policies and flags a pending check. notifyIfDialogCanBeShown later runs
 * that check once: any active lock vetoes it before the policies are asked, and then the listener
 * is called with getType.
 */
package com.mitavik.mobile.lingvo.accessory.popup.management;

import com.mitavik.mobile.lingvo.accessory.popup.policy.Locks;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.LockType;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Policies;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Storage;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.StubPolicies;
import com.mitavik.mobile.lingvo.application.LingvoApplication;

public abstract class PopupManager {

    public enum State {
        UNINITIALIZED,
        INITIALIZED,
        FINISHED,
        PAUSED,
    }

    public enum Key {
        STATE,
    }

    public final Locks locks;
    public PopupManagerListener listener;
    public Policies policies;
    public final Storage storage;
    /**
     * Set by invoke when an event applies and cleared by notifyIfDialogCanBeShown, so a run of
     * applied events triggers at most one check.
     */
    public boolean extraCheckIsNeeded;

    public PopupManager(String storageName) {
        storage = new Storage(LingvoApplication.getContext(), storageName);

        // locks is still unassigned during this block, so setupPolicies, reached through
        // updatePolicyContainerAccordingToState, must not use it.
        State currentState = getState();
        if(currentState == State.UNINITIALIZED) {
            // Fall back to the state saved under the older key
            currentState = State.values()[storage.get("KEY_POLICY_STATE", State.UNINITIALIZED.ordinal())];
            // Writes the recovered value under the STATE key so later reads skip the fallback; if
            // neither key exists this stores UNINITIALIZED, which the next branch replaces.
            setState(currentState);
        }

        if(currentState == State.UNINITIALIZED) {
            // The state must be INITIALIZED before the container update, or the switch would pick
            // StubPolicies; restartAll runs only on this first-run path.
            setState(State.INITIALIZED);
            updatePolicyContainerAccordingToState();
            policies.restartAll();
        } else {
            updatePolicyContainerAccordingToState();
        }

        locks = setupLocks();
    }

    public final void invoke(Event event) {
        if(eventIsApplied(event)) {
            extraCheckIsNeeded = true;
            policies.tryToApply(event);
        }
    }

    /** Intended to be called after the application crashed. */
    public final void onApplicationCrash() {
        locks.set(LockType.CRASH);
    }

    /** Intended to be called on application start. */
    public final void onApplicationStart() {
        locks.reset(LockType.CRASH);
        locks.reset(LockType.ERROR);
    }

    /** Intended to be called if app goes from background to foreground. */
    public final void onGoForeground() {
        locks.reset(LockType.CRASH);
        locks.reset(LockType.ERROR);
    }

    public final void notifyIfDialogCanBeShown() {
        if(extraCheckIsNeeded) {
            extraCheckIsNeeded = false;
            if(dialogCanBeShown() && listener != null) {
                listener.onAllConditionsMet(getType());
            }
        }
    }

    public final void resetListener() {
        listener = null;
    }

    public final void setListener(PopupManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Temporarily blocks popup showing: sets the time lock,
     * marks the manager as paused and restarts all policies.
     */
    public final void pause() {
        // PAUSED still maps to the real policies, so events keep being counted while the time lock
        // blocks the dialog.
        locks.set(LockType.TIME);
        setState(State.PAUSED);
        policies.restartAll();
    }

    /** Completely restart policy container */
    public final void resetPolicies() {
        policies.restartAll();
    }

    public abstract Locks setupLocks();

    public abstract Popup getType();

    public abstract Policies setupPolicies();

    public final State getState() {
        // The state is stored by ordinal, so reordering the State constants would change how saved
        // values are read.
        return State.values()[storage.get(Key.STATE.name(), State.UNINITIALIZED.ordinal())];
    }

    public final void setState(State state) {
        storage.put(Key.STATE.name(), state.ordinal());
    }

    public final void updatePolicyContainerAccordingToState() {
        switch (getState()) {
        case UNINITIALIZED:
        case FINISHED:
            policies = new StubPolicies();
            break;
        case PAUSED:
        case INITIALIZED:
            policies = setupPolicies();
            break;
        default:
            throw new IllegalStateException("Not handled state " + getState());
        }
    }

    public final boolean dialogCanBeShown() {
        if(locks.atLeastOneIsActive()) {
            // Any active lock blocks the dialog, but an active attempt lock also finishes the
            // manager, so from then on the persisted FINISHED state selects StubPolicies.
            if(locks.isActive(LockType.ATTEMPT)) {
                finish();
            }

            return false;
        } else {
            return policies.dialogCanBeShown();
        }
    }

    public final void finish() {
        setState(State.FINISHED);
        updatePolicyContainerAccordingToState();
    }

    public final boolean eventIsApplied(Event event) {
        return policies.areApplicableTo(event);
    }
}
