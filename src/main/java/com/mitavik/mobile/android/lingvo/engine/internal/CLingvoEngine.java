/*
 * Wraps the native engine and hands out one Java wrapper per engine part. Each part's handle is
 * fetched lazily under the object's lock and then kept in a field, so later calls return the same
 * wrapper. The static errors handler is shared by every wrapper in this package: they all report
 * native failures through GetErrorsHandler. Card documents are the exception, being created anew
 * on each call and never cached.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import android.util.Log;

import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesManager;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesWordList;
import com.mitavik.mobile.android.lingvo.engine.IEngineErrorsHandler;
import com.mitavik.mobile.android.lingvo.engine.IHistory;
import com.mitavik.mobile.android.lingvo.engine.ILicenseManager;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.android.lingvo.engine.ISoundEngine;
import com.mitavik.mobile.android.lingvo.engine.ITranslator;

import java.util.HashMap;

/**
 * Java face of the native engine. The parts of the engine are created once, on first use; a
 * native failure is reported to the errors handler and gives null.
 */
public class CLingvoEngine extends CNativeObjectWrap implements ILingvoEngine {

    /**
     * Native entry points; each getter returns the handle of an engine part.
     */
    public static class ILingvoEngineNative {
        public static native long Dictionaries(long Handle)       throws CNativeErrorException;
        public static native long Translator(long Handle)         throws CNativeErrorException;
        public static native long WindowWordList(long Handle)     throws CNativeErrorException;
        public static native long History(long Handle)            throws CNativeErrorException;
        public static native long GetLicenseManager(long Handle)  throws CNativeErrorException;
        public static native long GetSoundEngine(long Handle)     throws CNativeErrorException;
        public static native long CreateCardDocument(long Handle) throws CNativeErrorException;
        public static native void LoadConfiguration(long Handle)  throws CNativeErrorException;
        public static native void SaveConfiguration(long Handle)  throws CNativeErrorException;
    }

    /**
     * Used until the application sets its own handler: errors only go to the system log.
     */
    private static final IEngineErrorsHandler LOG_HANDLER = new IEngineErrorsHandler() {
        @Override
        public boolean HandleErrorMessage(String msg) {
            // The message goes to the Android log under the tag "LingvoEngine".
            Log.e("LingvoEngine", msg);
            // The shown callers ignore this return value.
            return false;
        }

        @Override
        public void LogError(String msg, Throwable e, HashMap<String, String> details) {
            Log.e("LingvoEngine", msg + " " + details, e);
        }
    };
    /**
     * Volatile so that a handler set on one thread is seen by wrappers reporting on any other
     * thread without locking.
     */
    private static volatile IEngineErrorsHandler errorsHandler = LOG_HANDLER;

    /**
     * Cached part wrappers; each stays null until its first successful fetch.
     */
    private CDictionariesManager dictionaries;
    private CTranslator translator;
    private CDictionariesWordList wordList;
    private CHistory history;
    private CLicenseManager licenseManager;
    private CSoundEngine soundEngine;

    public CLingvoEngine(long handle) {
        super(handle);
    }

    public static IEngineErrorsHandler GetErrorsHandler() {
        return errorsHandler;
    }

    public static void SetErrorsHandler(IEngineErrorsHandler handler) {
        // Passing null restores the log-only handler, so GetErrorsHandler never returns null.
        errorsHandler = handler == null ? LOG_HANDLER : handler;
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        // False, so collection of the engine wrapper sends no release to native code.
        return false;
    }

    @Override
    public synchronized IDictionariesManager Dictionaries() {
        try {
            // If the native call throws, the field stays null and the next call tries again; the
            // same holds for each part getter below.
            if (dictionaries == null) {
                dictionaries = new CDictionariesManager(ILingvoEngineNative.Dictionaries(Handle));
            }
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
        // After a failure this is the field's previous value, which is null when no earlier fetch
        // succeeded.
        return dictionaries;
    }

    @Override
    public synchronized ITranslator Translator() {
        try {
            if (translator == null) {
                translator = new CTranslator(ILingvoEngineNative.Translator(Handle));
            }
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
        return translator;
    }

    @Override
    public synchronized IDictionariesWordList WindowWordList() {
        try {
            if (wordList == null) {
                wordList = new CDictionariesWordList(ILingvoEngineNative.WindowWordList(Handle));
            }
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
        return wordList;
    }

    @Override
    public synchronized IHistory History() {
        try {
            if (history == null) {
                history = new CHistory(ILingvoEngineNative.History(Handle));
            }
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
        return history;
    }

    @Override
    public synchronized ILicenseManager GetLicenseManager() {
        try {
            if (licenseManager == null) {
                licenseManager = new CLicenseManager(ILingvoEngineNative.GetLicenseManager(Handle));
            }
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
        return licenseManager;
    }

    @Override
    public synchronized ISoundEngine GetSoundEngine() {
        try {
            if (soundEngine == null) {
                soundEngine = new CSoundEngine(ILingvoEngineNative.GetSoundEngine(Handle));
            }
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
        return soundEngine;
    }

    /**
     * Each call creates a new card document.
     */
    @Override
    public ICardDocument CreateCardDocument() {
        // Not synchronized, because it touches no cached field.
        try {
            return new CCardDocument(ILingvoEngineNative.CreateCardDocument(Handle));
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public void LoadConfiguration() {
        try {
            // Failures are only reported, so the caller cannot tell from this call whether the
            // configuration was loaded.
            ILingvoEngineNative.LoadConfiguration(Handle);
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void SaveConfiguration() {
        try {
            ILingvoEngineNative.SaveConfiguration(Handle);
        } catch (CNativeErrorException e) {
            GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }
}
