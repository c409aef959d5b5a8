package com.mitavik.mobile.lingvo.app;

/**
 * Entry point of the older screens to the engine; the manager hands on to the Engine facade.
 */
public final class Lingvo {
    private static EngineManager engineManager;

    public static synchronized EngineManager getEngineManager() {
        if (engineManager == null) {
            engineManager = new EngineManager();
        }
        return engineManager;
    }
}
