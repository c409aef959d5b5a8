package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.ILanguageWordsArray;

/**
 * A native array of card words, passed back to the translator by its handle.
 */
public class CLanguageWordsArray extends CNativeObjectWrap implements ILanguageWordsArray {
    public CLanguageWordsArray(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return true;
    }
}
