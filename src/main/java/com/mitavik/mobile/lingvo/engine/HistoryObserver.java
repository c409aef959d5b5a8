/*
 * Notified each time the engine reports that its translation history changed.
 */
package com.mitavik.mobile.lingvo.engine;

public interface HistoryObserver {
    void onChange();
}
