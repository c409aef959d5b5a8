/*
 * Thin wrapper over one private SharedPreferences file that reads and writes ints, longs and
 * string sets by key. Each put saves through apply(), which updates the in-memory values at once
 * and writes to disk in the background. A key must be read with the same type it was written with.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class Storage {
    public static final String KEY_TIME_STARTED = "com.mitavik.mobile.lingvolive.rate.KEY_TIME_STARTED";
    /**
     * These key strings name values already saved on devices, so changing them would lose the
     * stored counters.
     */
    public static final String KEY_NUMBER_OF_ACTIONS = "com.mitavik.mobile.lingvolive.rate.KEY_NUMER_OF_ACTIONS";

    public final SharedPreferences preferences;

    public Storage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences throws ClassCastException when getInt reads a value stored as a long, so
     * the int and long overloads must not be mixed for one key.
     */
    public int get(String key, int nullValue) {
        return preferences.getInt(key, nullValue);
    }

    /**
     * Long read with 0 as the default for a missing key.
     */
    public long get(String key) {
        return get(key, 0L);
    }

    public long get(String key, long nullValue) {
        return preferences.getLong(key, nullValue);
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, Set<String> valueSet) {
        preferences.edit().putStringSet(key, valueSet).apply();
    }

    public Set<String> get(String key, Set<String> empty) {
        return preferences.getStringSet(key, empty);
    }
}
