package com.mitavik.mobile.lingvo.app;

/**
 * Failure of the dictionary engine as the older screens see it.
 */
public class LingvoEngineException extends Exception {
    public LingvoEngineException(String message) {
        super(message);
    }

    public LingvoEngineException(Throwable cause) {
        super(cause);
    }
}
