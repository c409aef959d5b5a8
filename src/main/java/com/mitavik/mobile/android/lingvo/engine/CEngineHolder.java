package com.mitavik.mobile.android.lingvo.engine;

import android.content.Context;

import com.mitavik.mobile.android.lingvo.engine.internal.CLingvoEngine;
import com.mitavik.mobile.android.lingvo.engine.internal.CNativeErrorException;

/**
 * Loads the native engine library and holds the one engine instance.
 */
public class CEngineHolder {

    public static class Native {
        public static native long Initialize(String appFilesFolder, String rootFolder) throws CNativeErrorException;
    }

    private static final boolean libraryLoaded = loadLibrary();
    private static CLingvoEngine engine;

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("LingvoEngine");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean IsLibraryLoaded() {
        return libraryLoaded;
    }

    public static void SetErrorsHandler(IEngineErrorsHandler handler) {
        CLingvoEngine.SetErrorsHandler(handler);
    }

    /**
     * Creates the engine over the application's files folder and the resources root folder; a
     * native failure is reported to the errors handler and gives false.
     */
    public static synchronized boolean Initialize(Context appContext, String appFilesFolder, String rootFolder) {
        try {
            long handle = Native.Initialize(appFilesFolder, rootFolder);
            engine = handle == 0 ? null : new CLingvoEngine(handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            engine = null;
        }
        return engine != null;
    }

    public static synchronized ILingvoEngine GetLingvoEngine() {
        return engine;
    }
}
