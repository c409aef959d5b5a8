/*
 * Reads whether one dictionary of a group is enabled, and which dictionary it is, from the native
 * object behind the handle. Each read goes to native code again and nothing is cached. A failure
 * is reported and answered with false or null, so those values may also mean that the call failed.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.android.lingvo.engine.IDictionaryState;

/**
 * State of one dictionary in a group. Failures go to the errors handler with a fallback value.
 */
public class CDictionaryState extends CNativeObjectWrap implements IDictionaryState {

    /**
     * Native entry points; each one takes the handle of the wrapped object.
     */
    public static class IDictionaryStateNative extends IObject {
        public static native boolean IsEnabled(long Handle) throws CNativeErrorException;
        public static native long    Dictionary(long Handle) throws CNativeErrorException;
    }

    public CDictionaryState(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        // True makes collection of this object tell the native side that Java no longer holds it.
        return true;
    }

    @Override
    public boolean IsEnabled() {
        try {
            return IDictionaryStateNative.IsEnabled(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public IDictionary Dictionary() {
        try {
            long dictionary = IDictionaryStateNative.Dictionary(Handle);
            // A zero handle means there is no dictionary; otherwise each call wraps the handle in
            // a new CDictionary, so repeated calls give separate Java objects.
            return dictionary == 0 ? null : new CDictionary(dictionary);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }
}
