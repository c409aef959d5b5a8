package com.mitavik.mobile.android.lingvo.engine.internal;

/**
 * Thrown by every engine native on failure, with the engine's error message.
 */
public class CNativeErrorException extends Exception {
    public CNativeErrorException(String message) {
        super(message);
    }
}
