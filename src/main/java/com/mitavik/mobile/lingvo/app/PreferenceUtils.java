/*
 * Keeps the older camera screen's settings in a private preference file named lingvo_camera,
 * reached through one lazily created instance built on the application context. Most flags are
 * one-shot: checkAndSet reads a boolean and stores true if it was unset, so a caller gets the
 * "first time" answer exactly once. The public wrappers invert that answer where they mean "not
 * yet seen". The opt-in choice and its checked flag are written together, so a stored choice
 * always comes with checked set to true.
 */
package com.mitavik.mobile.lingvo.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitavik.mobile.lingvo.application.LingvoApplication;

/**
 * Settings and one-time flags of the older camera screen, kept in their own preference file.
 */
public final class PreferenceUtils {
    private static final String KEY_PHOTO_INPUT_MODE = "photo_input_mode";
    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_AUTOFOCUS_MESSAGE = "autofocus_disable_message_shown";
    private static final String KEY_FLURRY_CHECKED = "flurry_checked";
    private static final String KEY_FLURRY_ENABLE = "flurry_enable";
    private static PreferenceUtils instance;
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("lingvo_camera", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two instances. The
     * application context outlives any screen that calls this.
     */
    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils(LingvoApplication.getContext());
        }
        return instance;
    }

    /**
     * Returns whether the tip was shown before, and marks it shown.
     */
    public boolean checkIsTipShown(String tipKey) {
        // The prefix keeps tip keys apart from the fixed keys above. For example, tip "zoom" is
        // stored as "tip_zoom": the first call returns false, and every later call returns true.
        return checkAndSet("tip_" + tipKey);
    }

    public int getPhotoInputMode() {
        return preferences.getInt(KEY_PHOTO_INPUT_MODE, 0);
    }

    public void setPhotoInputMode(int mode) {
        preferences.edit().putInt(KEY_PHOTO_INPUT_MODE, mode).apply();
    }

    /**
     * True until the no-autofocus message has been asked for once.
     */
    public boolean isAutofocusDisableMessageShown() {
        return !checkAndSet(KEY_AUTOFOCUS_MESSAGE);
    }

    /**
     * True only on the first call ever.
     */
    public boolean checkFirstStartApp() {
        return !checkAndSet(KEY_FIRST_START);
    }

    public boolean checkIsFlurryChecked() {
        return preferences.getBoolean(KEY_FLURRY_CHECKED, false);
    }

    public boolean isFlurryEnable() {
        return preferences.getBoolean(KEY_FLURRY_ENABLE, false);
    }

    public void setFlurryEnable(boolean enable) {
        // Both keys go in one edit, so checkIsFlurryChecked turns true at the same moment the
        // choice is stored.
        preferences.edit().putBoolean(KEY_FLURRY_CHECKED, true).putBoolean(KEY_FLURRY_ENABLE, enable).apply();
    }

    /**
     * Returns the value as it was before the call and leaves it true. Synchronized so two callers
     * cannot both read false and both act on a first time. apply() updates the in-memory values at
     * once, so the next read sees true even before the write reaches disk.
     */
    private synchronized boolean checkAndSet(String key) {
        boolean wasSet = preferences.getBoolean(key, false);
        if (!wasSet) {
            preferences.edit().putBoolean(key, true).apply();
        }
        return wasSet;
    }
}
