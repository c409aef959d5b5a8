/*
 * Registry of persistent locks keyed by LockType, each backed by its own preferences file under
 * storagePrefix. Callers register locks with the add methods, then arm or release them by type
 * through set and reset. A type with no registered lock reports inactive, and set or reset on it
 * does nothing. atLeastOneIsActive is true as soon as any registered lock blocks.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy;

import android.util.ArrayMap;

import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Lock;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.LockType;
import com.mitavik.mobile.lingvo.application.LingvoApplication;

import java.util.Map;

public final class Locks {
    public final Map<LockType, Lock> lockMap = new ArrayMap<>();
    public final String storagePrefix;

    public Locks(String prefix) {
        this.storagePrefix = prefix;
    }

    public boolean atLeastOneIsActive() {
        for (Lock lock : lockMap.values()) {
            if (lock.isActive()) {
                return true;
            }
        }
        return false;
    }

    public boolean isActive(LockType lockType) {
        Lock lock = lockMap.get(lockType);
        // An unregistered type counts as not blocking.
        if (lock == null) return false;
        return lock.isActive();
    }

    public void reset(LockType lockType) {
        Lock lock = lockMap.get(lockType);
        if (lock != null)
            lock.reset();
    }

    public void set(LockType lockType) {
        Lock lock = lockMap.get(lockType);
        if (lock != null)
            lock.set();
    }

    public void addAttemptLock(int count) {
        // AttemptLock inverts BarrierLock, so this lock starts open and blocks only after count
        // calls to reset(ATTEMPT) have used up the countdown.
        BarrierLock lock = new AttemptLock(LingvoApplication.getContext(), storagePrefix + ".attempts_lock", count);
        // Registering the same type again replaces the earlier lock in the map.
        lockMap.put(LockType.ATTEMPT, lock);
        // Unlike the other locks, this one is armed on registration, once: the attempts counted down
        // since then survive later starts.
        if (lock.isFresh())
            lock.set();
    }

    public void addCrashLock(int crashCount) {
        // Crash and error locks block from set() until crashCount (or hideCount) resets have
        // counted them down to zero.
        BarrierLock lock = new BarrierLock(LingvoApplication.getContext(), storagePrefix + ".crash_lock", crashCount);
        lockMap.put(LockType.CRASH, lock);
    }

    public void addErrorLock(int hideCount) {
        BarrierLock lock = new BarrierLock(LingvoApplication.getContext(), storagePrefix + ".error_lock", hideCount);
        lockMap.put(LockType.ERROR, lock);
    }

    public void addTimeLock(int daysLimit) {
        // Blocks from set() through the following daysLimit whole days.
        TimeLock lock = new TimeLock(LingvoApplication.getContext(), storagePrefix + ".time_lock", daysLimit);
        lockMap.put(LockType.TIME, lock);
    }
}
