/*
 * A checked failure of the dictionary engine, carrying a message, a cause, or both.
 */
package com.mitavik.mobile.lingvo.engine;

public class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public EngineException(Throwable cause) {
        super(cause);
    }
}
