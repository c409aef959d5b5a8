/*
 * Lists the localization choices, each tied to the text of a string resource that serves as its
 * stored preference value, with getByKey mapping stored text back to a constant.
 */
package com.mitavik.mobile.lingvo.application.model;

import androidx.annotation.StringRes;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;

/**
 * <p>This enumeration represents available application localizations.</p>
 */
public enum Localization {
    ENGLISH(R.string.preferenceValueLocalizationEnglish),
    RUSSIAN(R.string.preferenceValueLocalizationRussian),
    SYSTEM(R.string.preferenceValueLocalizationSystem);

    public final String key;

    public static Localization getByKey(String key) {
        // Linear search over the constants; a null or unmatched key throws
        // IllegalArgumentException.
        for (Localization localization : values()) if (localization.key.equals(key)) return localization;
        throw new IllegalArgumentException("Incorrect localization key " + key);
    }

    Localization(@StringRes int keyId) {
        // Resolved once when the enum is initialized.
        key = LingvoApplication.getContext().getString(keyId);
    }
}
