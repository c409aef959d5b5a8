/*
 * Base engine callback whose two hooks do nothing by default, so subclasses override only what
 * they need.
 */
package com.mitavik.mobile.lingvo.app;

import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;

public abstract class EngineObserver {

    protected void onLingvoEngineInitialized(ILingvoEngine engine) {
    }

    protected void onLingvoEngineException(LingvoEngineException exception) {
    }
}
