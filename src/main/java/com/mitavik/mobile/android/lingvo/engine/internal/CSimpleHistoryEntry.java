/*
 * Flat copy of a history entry for native calls, flattening its card entry in turn; CHistory
 * builds one for each appended entry.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;

public class CSimpleHistoryEntry {
    public final CSimpleCardEntry CardEntry;
    public final String DictionaryName;

    public CSimpleHistoryEntry(CHistoryEntry entry) {
        CardEntry = new CSimpleCardEntry(entry.CardEntry);
        DictionaryName = entry.DictionaryName;
    }
}
