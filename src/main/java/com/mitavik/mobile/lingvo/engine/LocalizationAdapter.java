/*
 * Supplies the engine with display names for language ids. An id unknown to Language yields null
 * instead of an exception.
 */
package com.mitavik.mobile.lingvo.engine;

import com.mitavik.mobile.android.lingvo.engine.CEngineLocalization;
import com.mitavik.mobile.lingvo.languages.model.Language;

/**
 * Gives the engine the application's language names.
 */
public class LocalizationAdapter implements CEngineLocalization.Adapter {
    @Override
    public String GetLanguageName(int langId) {
        try {
            return Language.getById(langId).name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
