/*
 * Keys under which Locks registers each kind of lock.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy.core;

public enum LockType {
    ATTEMPT, CRASH, ERROR, TIME
}
