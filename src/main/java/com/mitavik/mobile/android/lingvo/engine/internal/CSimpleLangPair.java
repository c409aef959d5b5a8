/*
 * Carries the two language ids as plain ints so native code reads simple fields; ToCLanguagePair
 * turns them back into a CLanguagePair.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;

/**
 * Flat copy of a CLanguagePair that crosses the native boundary.
 */
public class CSimpleLangPair {
    public final int HeadingsLangId;
    public final int ContentsLangId;

    public CSimpleLangPair(int headingsLangId, int contentsLangId) {
        HeadingsLangId = headingsLangId;
        ContentsLangId = contentsLangId;
    }

    public CSimpleLangPair(CLanguagePair pair) {
        this(pair.HeadingsLangId.Id, pair.ContentsLangId.Id);
    }

    /**
     * The reverse of the CLanguagePair constructor above: each int becomes part of a new pair.
     */
    public CLanguagePair ToCLanguagePair() {
        return new CLanguagePair(HeadingsLangId, ContentsLangId);
    }
}
