/*
 * Told once of the engine's initialization outcome: success or failure.
 */
package com.mitavik.mobile.lingvo.engine;

public interface EngineInitializationObserver {
    void onSuccess();

    void onFailure(EngineException exception);
}
