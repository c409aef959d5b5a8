package com.mitavik.mobile.lingvo.app;

/**
 * The engine failed because the storage holding the dictionaries went away.
 */
public class StorageRemovedException extends LingvoEngineException {
    public StorageRemovedException(String message) {
        super(message);
    }
}
