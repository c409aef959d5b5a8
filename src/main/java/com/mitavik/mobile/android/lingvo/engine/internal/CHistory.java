/*
 * Passes history calls straight to native code. Entries and language pairs are first flattened
 * into CSimpleHistoryEntry and CSimpleLangPair, and the native side fills the caller's list when
 * reading. No call throws to the caller; each failure is reported and the call returns normally.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.IHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Java face of the native translation history. Failures go to the errors handler.
 */
public class CHistory extends CNativeObjectWrap implements IHistory {

    /**
     * Native entry points; the list and the callback objects are handed to native code as they
     * are.
     */
    public static class IHistoryNative {
        public static native void Append(long Handle, CSimpleHistoryEntry entry)                                       throws CNativeErrorException;
        public static native void DeleteDirection(long Handle, CSimpleLangPair pair)                                   throws CNativeErrorException;
        public static native void GetLastEntriesForDirection(long Handle, CSimpleLangPair pair, List<CHistoryEntry> out) throws CNativeErrorException;
        public static native void SetCallback(long Handle, Callback callback)                                          throws CNativeErrorException;
    }

    public CHistory(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        // False, so collection of this wrapper does not tell the native side anything about the
        // history object.
        return false;
    }

    @Override
    public void Append(CHistoryEntry entry) {
        try {
            // A new flat copy is built for each call, so the caller's entry is only read here.
            IHistoryNative.Append(Handle, new CSimpleHistoryEntry(entry));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void DeleteDirection(CLanguagePair pair) {
        try {
            IHistoryNative.DeleteDirection(Handle, new CSimpleLangPair(pair));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    /**
     * Most recent first. The list is cleared first and left empty on failure.
     */
    @Override
    public void GetLastEntriesForDirection(CLanguagePair pair, ArrayList<CHistoryEntry> outEntries) {
        // Cleared before the native call so that the native side appends into an empty list.
        outEntries.clear();
        try {
            IHistoryNative.GetLastEntriesForDirection(Handle, new CSimpleLangPair(pair), outEntries);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // Cleared again because native code may have added some entries before it failed.
            outEntries.clear();
        }
    }

    @Override
    public void SetCallback(Callback callback) {
        try {
            // The callback object itself crosses to native code, which may call it later.
            IHistoryNative.SetCallback(Handle, callback);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }
}
