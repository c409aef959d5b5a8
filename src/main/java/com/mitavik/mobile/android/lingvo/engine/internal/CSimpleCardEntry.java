/*
 * Flat copy of a card entry, its heading plus its language pair as int ids, for native calls.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;

public class CSimpleCardEntry {
    public final String Heading;
    public final CSimpleLangPair Langs;

    public CSimpleCardEntry(CCardEntry entry) {
        Heading = entry.Heading;
        Langs = new CSimpleLangPair(entry.Language);
    }
}
