/*
 * Counts actions toward a target within a sliding time window, and persists the count and the
 * latest action time in its preferences file. The constructor's init reloads both values and
 * discards them if the window since the stored time has run out. apply() records each action and
 * restart() clears both. dialogCanBeShown reads only the in-memory fields, so it reflects what
 * init loaded plus the apply() calls on this instance.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy;

import android.content.Context;

import com.mitavik.mobile.lingvo.accessory.popup.policy.core.BaseConditionalComponent;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Policy;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Storage;
import com.mitavik.mobile.lingvo.log.Logger;

public final class TimedIncrementPolicy extends BaseConditionalComponent implements Policy {

    public final int mNumberOfActions;
    public final long mTimeLimit;
    public int mCurrentNumberOfActions;
    /**
     * Time of the latest apply(), not of the first action; 0 when not started.
     */
    public long mTimeStarted;

    public TimedIncrementPolicy(Context context, String prefix, int numberOfActions, long timeLimit) {
        super(context, prefix);
        mNumberOfActions = numberOfActions;
        mTimeLimit = timeLimit;
        init(prefix);
    }

    public final void init(String storageName) {
        mTimeStarted = storage.get(Storage.KEY_TIME_STARTED, 0L);
        // A stored 0 (never started or restarted) makes this true for any current clock, so a new
        // policy starts at count 0.
        if (System.currentTimeMillis() > mTimeStarted + mTimeLimit) {
            // время, прошедшее c mTimeStarted больше лимита. restart
            mTimeStarted = 0;
            mCurrentNumberOfActions = 0;
            storage.put(Storage.KEY_TIME_STARTED, 0L);
            storage.put(Storage.KEY_NUMBER_OF_ACTIONS, mCurrentNumberOfActions);
        } else {
            // берем актуальное значение количества действий
            mCurrentNumberOfActions = storage.get(Storage.KEY_NUMBER_OF_ACTIONS, 0);
        }
        Logger.d("RateMe.TimedIncrementalPolicy", "init " + storageName + " with values currentNumberOfActions = " + mCurrentNumberOfActions + ", timeStarted = " + mTimeStarted);
    }

    @Override
    public boolean dialogCanBeShown() {
        // если набрали нужное количество действий до лимита - заточка на показ диалога
        return mCurrentNumberOfActions >= mNumberOfActions && System.currentTimeMillis() <= mTimeStarted + mTimeLimit;
    }

    @Override
    public void apply() {
        // If the gap since the latest action exceeds the limit, the count starts over, so actions
        // add up only while each follows the previous one within mTimeLimit.
        if (System.currentTimeMillis() > mTimeStarted + mTimeLimit) {
            // время, прошедшее c mTimeStarted больше лимита. restart
            mTimeStarted = 0;
            mCurrentNumberOfActions = 0;
            Logger.d("RateMe.TimedIncrementalPolicy", "Time limit passed, actions reset");
        }
        // старт либо продолжение после рестарта
        mTimeStarted = System.currentTimeMillis();
        mCurrentNumberOfActions += 1;
        // сохраняем значения в storage
        storage.put(Storage.KEY_TIME_STARTED, mTimeStarted);
        storage.put(Storage.KEY_NUMBER_OF_ACTIONS, mCurrentNumberOfActions);
        Logger.d("RateMe.TimedIncrementalPolicy", mCurrentNumberOfActions + " target action(s) out of " + mNumberOfActions);
    }

    @Override
    public void restart() {
        // Zero in both fields and storage is the state that init and apply treat as an expired
        // window.
        mTimeStarted = 0;
        mCurrentNumberOfActions = 0;
        storage.put(Storage.KEY_TIME_STARTED, mTimeStarted);
        storage.put(Storage.KEY_NUMBER_OF_ACTIONS, mCurrentNumberOfActions);
        Logger.d("RateMe.TimedIncrementalPolicy", "restarted");
    }

}
