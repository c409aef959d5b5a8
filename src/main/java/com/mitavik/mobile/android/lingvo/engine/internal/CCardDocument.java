/*
 * Wraps a native card document behind ICardDocument. Each method passes the stored Handle to the
 * matching static native method in ICardDocumentNative and converts the result. The wrapper keeps
 * no state besides the handle. Because the fallbacks are false, 0 or null, a caller cannot tell a
 * failed call from an empty result.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CCardParameters;
import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.android.lingvo.engine.IDictionary;

/**
 * Java face of a native card document. Failures go to the errors handler and are replaced by a
 * fallback value.
 */
public class CCardDocument extends CNativeObjectWrap implements ICardDocument {

    /**
     * Static natives that take the document handle first; this table extends IObject, in line with
     * the true returned by IsNativeInterfaceInheritedFromIObject.
     */
    public static class ICardDocumentNative extends IObject {
        public static native void    SetParameters(long Handle, String name, CSimpleLangPair direction, boolean isFullView, String dictionaryName) throws CNativeErrorException;
        public static native boolean Update(long Handle)                                                     throws CNativeErrorException;
        public static native int     DictionaryCount(long Handle)                                            throws CNativeErrorException;
        public static native void    SelectDictionary(long Handle, int index)                                throws CNativeErrorException;
        public static native String  ActiveDictionaryName(long Handle)                                       throws CNativeErrorException;
        public static native long    GetActiveDictionary(long Handle)                                        throws CNativeErrorException;
        public static native String  GetArticleAsHtml(long Handle, boolean withHeading, boolean withOptionalData) throws CNativeErrorException;
        public static native boolean HasOptionalData(long Handle)                                            throws CNativeErrorException;
    }

    /**
     * CNativeObjectWrap stores the handle as Handle, and every call below uses it.
     */
    public CCardDocument(long handle) {
        super(handle);
    }

    /**
     * True marks this native interface as derived from IObject; CDictionariesManager answers false
     * for its own.
     */
    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return true;
    }

    @Override
    public void SetParameters(CCardParameters parameters) {
        try {
            // Direction is converted to a CSimpleLangPair for the native call; parameters must be
            // non-null, since only CNativeErrorException is caught and a NullPointerException
            // would escape.
            ICardDocumentNative.SetParameters(Handle, parameters.Name, new CSimpleLangPair(parameters.Direction),
                    parameters.IsFullView, parameters.DictionaryName);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public boolean Update() {
        try {
            return ICardDocumentNative.Update(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public int DictionaryCount() {
        try {
            return ICardDocumentNative.DictionaryCount(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // A failure gives 0, the same as a card with no dictionaries, so a caller looping over
            // indices then does nothing.
            return 0;
        }
    }

    @Override
    public void SelectDictionary(int index) {
        try {
            // The index is not checked on the Java side; a native failure is only reported, and
            // the method returns normally.
            ICardDocumentNative.SelectDictionary(Handle, index);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public String ActiveDictionaryName() {
        try {
            return ICardDocumentNative.ActiveDictionaryName(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public IDictionary GetActiveDictionary() {
        try {
            long dictionary = ICardDocumentNative.GetActiveDictionary(Handle);
            // A zero native handle means there is no active dictionary and gives null; otherwise
            // each call builds a new CDictionary wrapper, so two results are never the same
            // object.
            return dictionary == 0 ? null : new CDictionary(dictionary);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String GetArticleAsHtml(boolean withHeading, boolean withOptionalData) {
        try {
            // Both flags are forwarded unchanged; null comes back on failure, so callers need to
            // check the result before using the HTML.
            return ICardDocumentNative.GetArticleAsHtml(Handle, withHeading, withOptionalData);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean HasOptionalData() {
        try {
            return ICardDocumentNative.HasOptionalData(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }
}
