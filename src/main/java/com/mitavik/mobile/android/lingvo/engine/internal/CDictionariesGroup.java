/*
 * Wraps a native dictionary group, reached through the handle given to the constructor, behind the
 * IDictionariesGroup interface. Each public method forwards Handle and its arguments to the
 * matching static native method in the nested IDictionariesGroupNative class and returns the
 * result. Native handles for statistics and per-dictionary state come back wrapped in new
 * CGroupStatistics and CDictionaryState objects. A CNativeErrorException is never rethrown: its
 * message goes to the errors handler from CLingvoEngine, and the method returns a fallback (false,
 * null or 0) or, for void methods, simply returns. List arguments are copied into String arrays
 * before crossing to native code, and output lists are cleared before the native call receives
 * them.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesGroup;
import com.mitavik.mobile.android.lingvo.engine.IDictionaryState;
import com.mitavik.mobile.android.lingvo.engine.IGroupStatistics;

import java.util.List;

public class CDictionariesGroup extends CNativeObjectWrap implements IDictionariesGroup {

    /**
     * Declares the JNI entry points the wrapper methods call. Each takes the native handle as its
     * first argument and may throw CNativeErrorException, which the wrapper methods below catch.
     * Extending IObject matches IsNativeInterfaceInheritedFromIObject returning true.
     */
    public static class IDictionariesGroupNative extends IObject {
        public static native boolean Enable(long Handle, boolean active)                                    throws CNativeErrorException;
        public static native boolean IsEnabled(long Handle)                                                 throws CNativeErrorException;
        public static native CSimpleLangPair LanguagePair(long Handle)                                      throws CNativeErrorException;
        public static native boolean IsEmpty(long Handle)                                                   throws CNativeErrorException;
        public static native boolean HasDictionaries(long Handle)                                           throws CNativeErrorException;
        public static native boolean HasActiveAndEnabledDictionaries(long Handle)                           throws CNativeErrorException;
        public static native boolean HasEnabledAndLicensedDictionaries(long Handle)                         throws CNativeErrorException;
        public static native boolean HasEnabledDictionaries(long Handle)                                    throws CNativeErrorException;
        public static native boolean HasDictionary(long Handle, String name)                                throws CNativeErrorException;
        public static native long    Statistics(long Handle)                                                throws CNativeErrorException;
        /**
         * Receives the caller's list and returns an int. The wrapper clears the list before
         * calling, so this never sees leftover entries.
         */
        public static native int     GetAllDictionaryNames(long Handle, List<String> outNamesArray)         throws CNativeErrorException;
        public static native int     GetEnabledDictionaryNames(long Handle, List<String> outNamesArray)     throws CNativeErrorException;
        public static native int     Count(long Handle)                                                     throws CNativeErrorException;
        public static native long    GetState(long Handle, int index)                                       throws CNativeErrorException;
        public static native boolean IsDictionaryActive(long Handle, String name)                           throws CNativeErrorException;
        public static native boolean IsDictionaryEnable(long Handle, String name)                           throws CNativeErrorException;
        public static native boolean SetDictionaryActive(long Handle, String name, boolean active)          throws CNativeErrorException;
        /**
         * Takes a String[] rather than a List, so the List-based wrappers convert before calling.
         */
        public static native boolean SetDictionariesActive(long Handle, String[] dictionaryNamesList, boolean active) throws CNativeErrorException;
        public static native boolean SetTheOnlyDictionaryActive(long Handle, String name)                   throws CNativeErrorException;
        public static native boolean SetAllDictionariesActive(long Handle, boolean active)                  throws CNativeErrorException;
        public static native void    MoveDictionary(long Handle, String from, String to)                    throws CNativeErrorException;
        /**
         * Second overload of MoveDictionary. Java picks this int form or the String form above by
         * the static type of from and to in the wrapper.
         */
        public static native void    MoveDictionary(long Handle, int from, int to)                          throws CNativeErrorException;
        public static native void    SortByPriority(long Handle, boolean inDirectionFromOwnerToUser)        throws CNativeErrorException;
        public static native boolean RemoveDictionary(long Handle, String name)                             throws CNativeErrorException;
        public static native boolean RemoveDictionaries(long Handle, String[] names)                        throws CNativeErrorException;
        public static native boolean RemoveAllDictionaries(long Handle)                                     throws CNativeErrorException;
    }


    /**
     * Stores the native handle through CNativeObjectWrap. Each method below passes it back to
     * native code as Handle.
     */
    public CDictionariesGroup(long handle) {
        super(handle);
    }

    /**
     * Reports true because IDictionariesGroupNative extends IObject. CDictionariesWordList, whose
     * native class does not, reports false.
     */
    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return true;
    }

    @Override
    public boolean Enable(boolean active) {
        // Failure is reported, not thrown: the handler gets the exception message and false comes
        // back. A false result alone therefore does not tell a caller whether the call failed.
        try {
            return IDictionariesGroupNative.Enable(Handle, active);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean IsEnabled() {
        try {
            return IDictionariesGroupNative.IsEnabled(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public CLanguagePair LanguagePair() {
        try {
            // The native CSimpleLangPair is converted to a CLanguagePair on each call. On failure
            // the caller receives null and must check for it.
            return IDictionariesGroupNative.LanguagePair(Handle).ToCLanguagePair();
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean IsEmpty() {
        try {
            // Falls back to false, so a failed query reads as a non-empty group. The Has queries
            // below also fall back to false, so there an error reads as "none present".
            return IDictionariesGroupNative.IsEmpty(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasDictionaries() {
        try {
            return IDictionariesGroupNative.HasDictionaries(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasActiveAndEnabledDictionaries() {
        try {
            return IDictionariesGroupNative.HasActiveAndEnabledDictionaries(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasEnabledAndLicensedDictionaries() {
        try {
            return IDictionariesGroupNative.HasEnabledAndLicensedDictionaries(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasEnabledDictionaries() {
        try {
            return IDictionariesGroupNative.HasEnabledDictionaries(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasDictionary(String name) {
        try {
            // name goes to native code as given. false covers both an absent name and a failed
            // call.
            return IDictionariesGroupNative.HasDictionary(Handle, name);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public IGroupStatistics Statistics() {
        try {
            // Each successful call builds a new CGroupStatistics around the returned native
            // handle. When the native call throws, no wrapper is created and null is returned.
            return new CGroupStatistics(IDictionariesGroupNative.Statistics(Handle));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public int GetAllDictionaryNames(List<String> outNamesArray) {
        // Clearing first keeps names from an earlier call out of the result. A null list throws
        // NullPointerException here, outside the try, so it reaches the caller instead of the
        // errors handler.
        outNamesArray.clear();
        try {
            return IDictionariesGroupNative.GetAllDictionaryNames(Handle, outNamesArray);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // On failure the returned count is 0, whatever the list holds at that point.
            return 0;
        }
    }

    @Override
    public int GetEnabledDictionaryNames(List<String> outNamesArray) {
        // Same clearing rule and null-list behaviour as GetAllDictionaryNames, applied before the
        // native call for enabled names.
        outNamesArray.clear();
        try {
            return IDictionariesGroupNative.GetEnabledDictionaryNames(Handle, outNamesArray);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return 0;
        }
    }

    @Override
    public int Count() {
        try {
            // 0 is returned both for a group the native side counts as empty and on failure.
            return IDictionariesGroupNative.Count(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return 0;
        }
    }

    @Override
    public IDictionaryState GetState(int index) {
        try {
            // index goes to native code as given, with no check on the Java side. A successful
            // call wraps the returned handle in a new CDictionaryState. A CNativeErrorException
            // becomes a reported error and a null result.
            return new CDictionaryState(IDictionariesGroupNative.GetState(Handle, index));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean IsDictionaryActive(String name) {
        try {
            return IDictionariesGroupNative.IsDictionaryActive(Handle, name);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean IsDictionaryEnable(String name) {
        try {
            return IDictionariesGroupNative.IsDictionaryEnable(Handle, name);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean SetDictionaryActive(String name, boolean active) {
        try {
            // Single-name form. The List overload below routes to the plural native method
            // instead.
            return IDictionariesGroupNative.SetDictionaryActive(Handle, name, active);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean SetDictionaryActive(List<String> dictionaryNamesList, boolean active) {
        // The list is copied into an array of exactly its size so it can cross JNI as String[];
        // for example, a list of two names becomes a two-element array. This runs before the try,
        // so a null list throws NullPointerException to the caller rather than going to the errors
        // handler.
        String[] array = dictionaryNamesList.toArray(new String[dictionaryNamesList.size()]);
        try {
            return IDictionariesGroupNative.SetDictionariesActive(Handle, array, active);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean SetTheOnlyDictionaryActive(String name) {
        try {
            // One native call handles the whole request. false is both a native answer and the
            // failure fallback.
            return IDictionariesGroupNative.SetTheOnlyDictionaryActive(Handle, name);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean SetAllDictionariesActive(boolean active) {
        try {
            // One native call applies the given active flag across the whole group, and its
            // boolean result is passed through unchanged.
            return IDictionariesGroupNative.SetAllDictionariesActive(Handle, active);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public void MoveDictionary(String from, String to) {
        try {
            // Void methods give the caller no signal of failure; only the errors handler learns of
            // it.
            IDictionariesGroupNative.MoveDictionary(Handle, from, to);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void MoveDictionary(int from, int to) {
        try {
            // Integer overload, with the same failure handling as the name-based one: the error is
            // reported and nothing is returned.
            IDictionariesGroupNative.MoveDictionary(Handle, from, to);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void SortByPriority(boolean inDirectionFromOwnerToUser) {
        try {
            // inDirectionFromOwnerToUser is handed to native code unchanged. As with
            // MoveDictionary, a failure is visible only to the errors handler.
            IDictionariesGroupNative.SortByPriority(Handle, inDirectionFromOwnerToUser);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public boolean RemoveDictionary(String name) {
        try {
            // false covers both a native false and a failed call.
            return IDictionariesGroupNative.RemoveDictionary(Handle, name);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean RemoveDictionaries(List<String> names) {
        // Converted to a String[] before the try, exactly as in the List form of
        // SetDictionaryActive, with the same NullPointerException behaviour for a null list.
        String[] array = names.toArray(new String[names.size()]);
        try {
            return IDictionariesGroupNative.RemoveDictionaries(Handle, array);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean RemoveAllDictionaries() {
        try {
            // false here means either the native call returned false or it threw, and only the
            // errors handler can tell which.
            return IDictionariesGroupNative.RemoveAllDictionaries(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }
}
