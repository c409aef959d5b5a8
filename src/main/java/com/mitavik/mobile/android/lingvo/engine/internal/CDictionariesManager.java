/*
 * Wraps the native dictionaries manager behind IDictionariesManager. Each method converts its Java
 * arguments (CLanguagePair to CSimpleLangPair, lists to String arrays), calls its static twin in
 * IDictionariesManagerNative with the stored Handle, and wraps any returned handle as a
 * CDictionary or CDictionariesGroup. CNativeErrorException is the only exception caught, so others
 * reach the caller. Output lists are filled by the native side.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesGroup;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesManager;
import com.mitavik.mobile.android.lingvo.engine.IDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Java face of the native dictionaries manager. Failures go to the errors handler and are
 * replaced by a fallback value (false, null or nothing).
 */
public class CDictionariesManager extends CNativeObjectWrap implements IDictionariesManager {

    /**
     * The two list-filling natives receive the caller's List itself and add pairs to it directly.
     */
    public static class IDictionariesManagerNative {
        public static native CSimpleLangPair GetCurrentLanguagePair(long Handle)                            throws CNativeErrorException;
        public static native void    SetCurrentLanguagePair(long Handle, CSimpleLangPair pair)              throws CNativeErrorException;
        public static native boolean HasEnabledAndLicensedDictionaries(long Handle)                         throws CNativeErrorException;
        public static native boolean HasEnabledAndLicensedDictionaries(long Handle, CSimpleLangPair pair)   throws CNativeErrorException;
        public static native boolean GetActiveLanguages(long Handle, List<CLanguagePair> outPairs)          throws CNativeErrorException;
        public static native boolean GetEnabledLanguages(long Handle, List<CLanguagePair> outPairs)         throws CNativeErrorException;
        public static native long    Dictionary(long Handle, String name)                                   throws CNativeErrorException;
        public static native long    Group(long Handle, CSimpleLangPair pair)                               throws CNativeErrorException;
        public static native boolean HasLanguagePair(long Handle, CSimpleLangPair pair)                     throws CNativeErrorException;
        public static native boolean HasDictionary(long Handle, String name)                                throws CNativeErrorException;
        public static native void    DeleteDictionaries(long Handle, String[] names)                        throws CNativeErrorException;
        public static native void    LoadFromFolders(long Handle, String[] folders)                         throws CNativeErrorException;
        public static native void    SetCallback(long Handle, Callback callback)                            throws CNativeErrorException;
    }

    /**
     * The handle is kept by CNativeObjectWrap and passed first to every native call.
     */
    public CDictionariesManager(long handle) {
        super(handle);
    }

    /**
     * False: unlike the card document's native table, this one is not an IObject descendant.
     */
    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return false;
    }

    @Override
    public CLanguagePair GetCurrentLanguagePair() {
        try {
            // Native code returns a CSimpleLangPair, converted here to a CLanguagePair; null comes
            // back on failure.
            return IDictionariesManagerNative.GetCurrentLanguagePair(Handle).ToCLanguagePair();
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public void SetCurrentLanguagePair(CLanguagePair pair) {
        try {
            // A new CSimpleLangPair is built from the pair on each call; a failure is only
            // reported, and the method returns normally.
            IDictionariesManagerNative.SetCurrentLanguagePair(Handle, new CSimpleLangPair(pair));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public boolean HasEnabledAndLicensedDictionaries() {
        try {
            return IDictionariesManagerNative.HasEnabledAndLicensedDictionaries(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // False on failure is the same answer as "none", so a failed check reads as no usable
            // dictionaries.
            return false;
        }
    }

    @Override
    public boolean HasEnabledAndLicensedDictionaries(CLanguagePair pair) {
        try {
            return IDictionariesManagerNative.HasEnabledAndLicensedDictionaries(Handle, new CSimpleLangPair(pair));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    /**
     * The list is cleared first; it is left empty on failure.
     */
    @Override
    public boolean GetActiveLanguages(ArrayList<CLanguagePair> outPairs) {
        // Clearing first means the native call adds to an empty list, so pairs left over from an
        // earlier call never mix in.
        outPairs.clear();
        try {
            return IDictionariesManagerNative.GetActiveLanguages(Handle, outPairs);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // Cleared again because native code may have added some pairs before failing; the
            // empty list then matches the false result.
            outPairs.clear();
            return false;
        }
    }

    @Override
    public boolean GetEnabledLanguages(ArrayList<CLanguagePair> outPairs) {
        // Same clear, call, clear sequence as GetActiveLanguages, applied to enabled rather than
        // active pairs.
        outPairs.clear();
        try {
            return IDictionariesManagerNative.GetEnabledLanguages(Handle, outPairs);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            outPairs.clear();
            return false;
        }
    }

    /**
     * Null when no dictionary has this name.
     */
    @Override
    public IDictionary Dictionary(String name) {
        try {
            long dictionary = IDictionariesManagerNative.Dictionary(Handle, name);
            // Zero means no match; any other handle gets a new CDictionary wrapper on every call,
            // so two lookups of one name return distinct objects.
            return dictionary == 0 ? null : new CDictionary(dictionary);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    /**
     * Null when no dictionary of the pair is loaded.
     */
    @Override
    public IDictionariesGroup Group(CLanguagePair pair) {
        try {
            // The pair is converted to a CSimpleLangPair; a zero handle gives null, and any other
            // handle gets a new CDictionariesGroup wrapper.
            long group = IDictionariesManagerNative.Group(Handle, new CSimpleLangPair(pair));
            return group == 0 ? null : new CDictionariesGroup(group);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean HasLanguagePair(CLanguagePair pair) {
        try {
            // Converts the pair and forwards it; false comes back both for a missing pair and
            // after a failure.
            return IDictionariesManagerNative.HasLanguagePair(Handle, new CSimpleLangPair(pair));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasDictionary(String name) {
        try {
            return IDictionariesManagerNative.HasDictionary(Handle, name);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public void DeleteDictionaries(ArrayList<String> names) {
        try {
            // The list is copied into a String array for the native call, so an empty list sends
            // an empty array; a null list throws NullPointerException, which escapes because only
            // CNativeErrorException is caught.
            IDictionariesManagerNative.DeleteDictionaries(Handle, names.toArray(new String[0]));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void LoadFromFolders(ArrayList<String> folders) {
        try {
            // Folders go over as a String array, as in DeleteDictionaries. The method returns
            // nothing, and the interface reports changes to the loaded dictionaries through the
            // Callback's OnDictionariesChanged.
            IDictionariesManagerNative.LoadFromFolders(Handle, folders.toArray(new String[0]));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void SetCallback(Callback callback) {
        try {
            // The callback object is handed to native code, which calls its On... methods; a
            // failure to register it is only reported.
            IDictionariesManagerNative.SetCallback(Handle, callback);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }
}
