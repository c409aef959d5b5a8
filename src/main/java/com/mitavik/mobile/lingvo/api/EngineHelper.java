package com.mitavik.mobile.lingvo.api;

import android.text.TextUtils;

import com.mitavik.mobile.lingvo.engine.Engine;

public final class EngineHelper {
    /**
     * Whether the installed sound archive holds the entry; false while the engine is not loaded.
     */
    public static boolean hasSound(String soundArchive, String soundName) {
        if (TextUtils.isEmpty(soundArchive) || TextUtils.isEmpty(soundName)) {
            return false;
        }
        Engine engine = Engine.getInstance();
        return engine.isInitialized() && engine.hasSoundEntry(soundArchive, soundName);
    }
}
