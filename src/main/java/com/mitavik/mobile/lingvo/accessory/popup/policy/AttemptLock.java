/*
 * Inverts BarrierLock: the lock blocks only when the stored countdown is zero or was never stored,
 * and stays open while attempts remain.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy;

import android.content.Context;

public final class AttemptLock extends BarrierLock {
    public AttemptLock(Context context, String prefix, int maxAttempts) {
        super(context, prefix, maxAttempts);
    }

    @Override
    public boolean isActive() {
        return !super.isActive();
    }
}
