/*
 * Per-direction history of CHistoryEntry records; GetLastEntriesForDirection fills the caller's
 * list, and OnHistoryChanged is called through the registered Callback.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.util.ArrayList;

public interface IHistory {

    interface Callback {
        void OnHistoryChanged();
    }

    void Append(CHistoryEntry entry);

    void DeleteDirection(CLanguagePair pair);

    void GetLastEntriesForDirection(CLanguagePair pair, ArrayList<CHistoryEntry> outEntries);

    void SetCallback(Callback callback);
}
