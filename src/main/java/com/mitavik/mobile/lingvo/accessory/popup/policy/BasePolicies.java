/*
 * Holds one TimedIncrementPolicy per Event under a session-specific prefix and decides whether the
 * dialog may be shown. Events arrive through tryToApply, which marks that an event happened and
 * counts it toward that event's policy. dialogCanBeShown then asks each policy in turn. The
 * atLeastOneEventOccurred flag lives only in memory, so a new instance allows no dialog until some
 * event is reported again.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy;

import android.content.Context;
import android.util.ArrayMap;

import com.mitavik.mobile.lingvo.accessory.popup.management.Event;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Policies;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Policy;

import java.util.Map;

public final class BasePolicies implements Policies {
    public final String prefix;
    public final Map<Event, Policy> policyMap = new ArrayMap<>();
    public boolean atLeastOneEventOccurred = false;

    public BasePolicies(String sessionName) {
        prefix = ".policy." + sessionName;
    }

    public void addTimedIncrementPolicy(Context context, Event uniqueStorageKey) {
        // Stored in "rate.policy.<session>.<EVENT>"; the dialog needs 25 actions, and the 14400000
        // ms (4 hour) window is measured from the latest action.
        final TimedIncrementPolicy policy = new TimedIncrementPolicy(context, prefix + "." + uniqueStorageKey.name(), 25, 14400000L);
        policyMap.put(uniqueStorageKey, policy);
    }

    @Override
    public boolean areApplicableTo(Event key) {
        return policyMap.containsKey(key);
    }

    @Override
    public final boolean dialogCanBeShown() {
        for (Event uniqueStorageKey : policyMap.keySet()) {
            Policy policy = policyMap.get(uniqueStorageKey);
            if (policy == null) {
                continue;
            }
            if (policy.dialogCanBeShown()) {
                // Stops at the first policy that allows the dialog; even then the answer is false
                // unless an event was reported to this instance.
                return atLeastOneEventOccurred;
            }
        }
        return false;
    }

    @Override
    public final void restartAll() {
        for (Event uniqueStorageKey : policyMap.keySet()) {
            Policy policy = policyMap.get(uniqueStorageKey);
            if (policy != null) policy.restart();
        }
    }

    @Override
    public void tryToApply(Event key) {
        // Set even for an event with no registered policy, so any reported event can unblock
        // dialogCanBeShown.
        atLeastOneEventOccurred = true;
        Policy policy = policyMap.get(key);
        if (policy != null) {
            policy.apply();
        }
    }
}
