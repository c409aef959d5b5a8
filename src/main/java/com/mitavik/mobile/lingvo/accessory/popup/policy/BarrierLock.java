/*
 * Keeps a persistent countdown in its own preferences file. set() stores barrierSize, each reset()
 * lowers it by one, and isActive() is true while it is above zero. Because the value is in
 * storage, the count survives restarts. isFresh tells a lock that was never set apart from one
 * counted down to zero.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy;

import android.content.Context;

import com.mitavik.mobile.lingvo.accessory.popup.policy.core.BaseConditionalComponent;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Lock;

public class BarrierLock extends BaseConditionalComponent implements Lock {
    private static final String KEY_BARRIER_SIZE = "KEY_BARRIER_SIZE";

    /**
     * Read only by set(), so a change takes effect at the next set() and not on the count already
     * stored.
     */
    public int barrierSize;

    public BarrierLock(Context context, String prefix, int barrierSize) {
        super(context, prefix);
        this.barrierSize = barrierSize;
    }

    @Override
    public boolean isActive() {
        return storage.get(KEY_BARRIER_SIZE, 0) > 0;
    }

    @Override
    public void reset() {
        int value = storage.get(KEY_BARRIER_SIZE, 0);
        // The guard stops the count at zero, so extra resets on an inactive lock change nothing.
        if (value > 0) {
            storage.put(KEY_BARRIER_SIZE, value - 1);
        }
    }

    @Override
    public void set() {
        storage.put(KEY_BARRIER_SIZE, barrierSize);
    }

    /** True until the first set(): no counter was ever stored. */
    public final boolean isFresh() {
        return !storage.preferences.contains(KEY_BARRIER_SIZE);
    }
}
