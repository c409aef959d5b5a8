/*
 * Receives engine errors; the native wrappers pass each failure's message to HandleErrorMessage.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.util.HashMap;

public interface IEngineErrorsHandler {
    boolean HandleErrorMessage(String msg);

    void LogError(String msg, Throwable e, HashMap<String, String> details);
}
