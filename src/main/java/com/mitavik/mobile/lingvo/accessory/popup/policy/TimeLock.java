/*
 * A persistent lock based on calendar days. set() stores today's local midnight, and isActive()
 * stays true while the whole days since then do not exceed mTimeConst. Once that span is passed,
 * isActive() clears the stored value itself, so the next set() starts a new period. A set() during
 * a running period keeps the original date, and a stored 0 stands for "not set".
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy;

import android.content.Context;

import com.mitavik.mobile.lingvo.accessory.popup.policy.core.BaseConditionalComponent;
import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Lock;
import com.mitavik.mobile.lingvo.log.Logger;

import java.util.Calendar;
import java.util.Date;

public final class TimeLock extends BaseConditionalComponent implements Lock {
    private static final String KEY_TIME = "KEY_TIME";

    public final int mTimeConst;

    public TimeLock(Context context, String prefix, int timeConst) {
        super(context, prefix);
        this.mTimeConst = timeConst;
    }

    @Override
    public final boolean isActive() {
        // Zero means never set or already reset, so nothing is blocked.
        if (storage.get(KEY_TIME) == 0) {
            return false;
        }
        // With mTimeConst 3 and set on day 0, the lock is active on days 0 through 3; on day 4 the
        // difference is 4 and the lock resets.
        boolean result = getDiffDays(storage.get(KEY_TIME)) <= mTimeConst;
        if (!result) {
            reset();
        }
        return result;
    }

    @Override
    public final void set() {
        // Only the first set() after a reset records the date, so repeated sets do not extend the
        // lock.
        if (isFresh()) {
            Date time = Calendar.getInstance().getTime();
            storage.put(KEY_TIME, removeTime(time).getTime());
            Logger.d("RateMe.TimeLock", "time is " + time.toString());
        }
    }

    @Override
    public final void reset() {
        storage.put(KEY_TIME, 0L);
    }

    public final boolean isFresh() {
        return storage.get(KEY_TIME, 0L) == 0L;
    }
    
    /**
     * Truncates to local midnight in the default time zone; the passed Date is only read, and a
     * new Date is returned.
     */
    public static Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
        cal.set(Calendar.MINUTE, 0); // set minutes to zero
        cal.set(Calendar.SECOND, 0); //set seconds to zero
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    
    /**
     * Whole days from the stored midnight to today's midnight. The division rounds to the nearest
     * day, so a daylight-saving shift in between does not change the count.
     */
    public static int getDiffDays(long dateInLong) {
        long firstTime = removeTime(Calendar.getInstance().getTime()).getTime();
        long secondTime = dateInLong;
        long diffInMilli = firstTime - secondTime;
        final long milliToDay = 86400000;
        // Both values are midnights, so the quotient is whole except across a daylight-saving
        // change, e.g. 23 h / 24 h ≈ 0.96 rounds to 1.
        return (int) Math.round((double) diffInMilli / milliToDay);
    }
}
