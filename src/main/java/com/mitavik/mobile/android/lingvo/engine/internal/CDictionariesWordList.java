/*
 * Exposes a native word list, reached through a handle, as an IDictionariesWordList. Each method
 * forwards Handle to the matching static native method in IDictionariesWordListNative and passes
 * the result back, wrapping the direction in a CLanguagePair and the language code in a new
 * LANGID. Native errors are caught per call and their message is handed to CLingvoEngine's errors
 * handler. A fallback is then returned: null for objects and strings, false for flags, 0 for
 * counts and -1 for the selected index. The Java object keeps no copy of the search string,
 * selection or buffered count, so each getter asks native code again after any setter.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesWordList;
import com.mitavik.mobile.android.lingvo.engine.LANGID;

public class CDictionariesWordList extends CNativeObjectWrap implements IDictionariesWordList {
    /**
     * Unlike the native classes of CDictionariesGroup and CDictionary, this one does not extend
     * IObject, which is why IsNativeInterfaceInheritedFromIObject below returns false.
     * SetBufferedItemCount has a handle-only form and one that takes an explicit count.
     */
    public static class IDictionariesWordListNative {
        public static native CSimpleLangPair Direction(long Handle)                          throws CNativeErrorException;
        public static native int             Count(long Handle)                              throws CNativeErrorException;
        public static native boolean         IsCountKnown(long Handle)                       throws CNativeErrorException;
        public static native String          Item(long Handle, int index)                    throws CNativeErrorException;
        public static native String          SearchString(long Handle)                       throws CNativeErrorException;
        public static native boolean         SetSearchString(long Handle, String s)          throws CNativeErrorException;
        public static native boolean         SelectItem(long Handle, int index)              throws CNativeErrorException;
        public static native int             GetSelectedIndex(long Handle)                   throws CNativeErrorException;
        public static native int             BufferedItemCount(long Handle)                  throws CNativeErrorException;
        public static native boolean         SetBufferedItemCount(long Handle)               throws CNativeErrorException;
        public static native boolean         SetBufferedItemCount(long Handle, int count)    throws CNativeErrorException;
        public static native int             Language(long Handle)                           throws CNativeErrorException;
        public static native boolean         IsEmpty(long Handle)                            throws CNativeErrorException;
        public static native String          GetSelectedWord(long Handle)                    throws CNativeErrorException;
    }

    public CDictionariesWordList(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return false;
    }

    @Override
    public CLanguagePair Direction() {
        try {
            return IDictionariesWordListNative.Direction(Handle).ToCLanguagePair();
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public int Count() {
        try {
            // Returns 0 on failure, the same value as for an empty list. IsCountKnown is a
            // separate native query, so Count alone does not say whether the count is known.
            return IDictionariesWordListNative.Count(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return 0;
        }
    }

    @Override
    public boolean IsCountKnown() {
        try {
            return IDictionariesWordListNative.IsCountKnown(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public String Item(int index) {
        try {
            // index goes to native code as given. A failure yields null, so a caller looping up to
            // Count() must handle null items.
            return IDictionariesWordListNative.Item(Handle, index);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String SearchString() {
        try {
            // Read from native code on every call, so it reflects the last successful
            // SetSearchString.
            return IDictionariesWordListNative.SearchString(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean SetSearchString(String s) {
        try {
            // Only forwards the new string. A false result or a reported error means
            // SearchString() may still return the previous value.
            return IDictionariesWordListNative.SetSearchString(Handle, s);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean SelectItem(int index) {
        try {
            // Selection lives on the native side. A failed SelectItem returns false and leaves the
            // handler to report why.
            return IDictionariesWordListNative.SelectItem(Handle, index);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public int GetSelectedIndex() {
        try {
            return IDictionariesWordListNative.GetSelectedIndex(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // -1 on failure keeps the fallback apart from index 0.
            return -1;
        }
    }

    @Override
    public int BufferedItemCount() {
        try {
            return IDictionariesWordListNative.BufferedItemCount(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return 0;
        }
    }

    @Override
    public boolean SetBufferedItemCount() {
        try {
            // The handle-only overload passes no count. The other overload sends count as given,
            // with no range check on the Java side.
            return IDictionariesWordListNative.SetBufferedItemCount(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean SetBufferedItemCount(int count) {
        try {
            return IDictionariesWordListNative.SetBufferedItemCount(Handle, count);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public LANGID Language() {
        try {
            // The int language code from native code is wrapped in a new LANGID on each successful
            // call. On failure null is returned instead of a LANGID.
            return new LANGID(IDictionariesWordListNative.Language(Handle));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean IsEmpty() {
        try {
            return IDictionariesWordListNative.IsEmpty(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public String GetSelectedWord() {
        try {
            // A null here can mean a failed call, in which case the errors handler has already
            // received the message.
            return IDictionariesWordListNative.GetSelectedWord(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }
}
