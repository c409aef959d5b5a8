/*
 * Wraps one native dictionary, reached through the handle given to the constructor, as an
 * IDictionary. Every method forwards Handle to the matching static native method in
 * IDictionaryNative. It catches CNativeErrorException, passes the message to CLingvoEngine's
 * errors handler and returns a fallback value. The fallbacks are null for strings and the language
 * pair, false for the other flags, 0 for the word count, -1 for the icon index, and true for
 * IsEmpty. GetAnnotation is the only method that takes an argument; it passes the numeric Id of a
 * LANGID to native code.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.android.lingvo.engine.LANGID;

public class CDictionary extends CNativeObjectWrap implements IDictionary {

    /**
     * Extends IObject, which IsNativeInterfaceInheritedFromIObject reports as true.
     */
    public static class IDictionaryNative extends IObject {
        public static native boolean IsEmpty(long Handle)                    throws CNativeErrorException;
        public static native int GetWordsCount(long Handle)                  throws CNativeErrorException;
        public static native boolean IsEnabled(long Handle)                  throws CNativeErrorException;
        public static native String Name(long Handle)                        throws CNativeErrorException;

        public static native CSimpleLangPair LanguagePair(long Handle)       throws CNativeErrorException;

        public static native String Path(long Handle)                        throws CNativeErrorException;
        public static native boolean IsMitavikDictionary(long Handle)          throws CNativeErrorException;
        public static native boolean IsStaffDictionary(long Handle)          throws CNativeErrorException;
        public static native int GetIconIndex(long Handle)                   throws CNativeErrorException;
        public static native String IconPath(long Handle)                    throws CNativeErrorException;
        public static native String IconCommonName(long Handle)              throws CNativeErrorException;
        public static native String SoundArchiveName(long Handle)            throws CNativeErrorException;
        public static native String GetMorphologyDictionaryFileName(long Handle) throws CNativeErrorException;
        public static native String GetAnnotation(long Handle, int langid)   throws CNativeErrorException;
        public static native boolean HasLicense(long Handle)                 throws CNativeErrorException;
    }

    public CDictionary(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return true;
    }

    @Override
    public boolean IsEmpty() {
        try {
            return IDictionaryNative.IsEmpty(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
        // Reached only after a caught exception. Unlike the other boolean queries here, IsEmpty
        // falls back to true, so a dictionary that cannot be queried reads as empty.
        return true;
    }

    @Override
    public int GetWordsCount() {
        try {
            return IDictionaryNative.GetWordsCount(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // 0 is returned both for a dictionary reporting no words and when the call fails.
            return 0;
        }
    }

    @Override
    public boolean IsEnabled() {
        try {
            return IDictionaryNative.IsEnabled(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public String Name() {
        try {
            // Null on failure, so the name must be checked before use.
            return IDictionaryNative.Name(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public CLanguagePair LanguagePair() {
        try {
            // The native CSimpleLangPair is converted to a CLanguagePair on each call. Null on
            // failure.
            return IDictionaryNative.LanguagePair(Handle).ToCLanguagePair();
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String Path() {
        try {
            return IDictionaryNative.Path(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean IsMitavikDictionary() {
        try {
            // false on failure, the same as a negative answer. IsStaffDictionary below follows the
            // same rule.
            return IDictionaryNative.IsMitavikDictionary(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean IsStaffDictionary() {
        try {
            return IDictionaryNative.IsStaffDictionary(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public int GetIconIndex() {
        try {
            return IDictionaryNative.GetIconIndex(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // -1 marks a failed call, so callers should check for it before using the result as an
            // index.
            return -1;
        }
    }

    @Override
    public String IconPath() {
        try {
            // Each of the string getters from here to GetMorphologyDictionaryFileName returns null
            // on failure.
            return IDictionaryNative.IconPath(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String IconCommonName() {
        try {
            return IDictionaryNative.IconCommonName(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String SoundArchiveName() {
        try {
            return IDictionaryNative.SoundArchiveName(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String GetMorphologyDictionaryFileName() {
        try {
            return IDictionaryNative.GetMorphologyDictionaryFileName(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String GetAnnotation(LANGID langid) {
        try {
            // Only the numeric Id of langid crosses to native code. A null langid throws
            // NullPointerException inside the try; that is not a CNativeErrorException, so it
            // reaches the caller instead of the errors handler.
            return IDictionaryNative.GetAnnotation(Handle, langid.Id);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean HasLicense() {
        try {
            // false covers both a native "no license" answer and a failed call.
            return IDictionaryNative.HasLicense(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

}
