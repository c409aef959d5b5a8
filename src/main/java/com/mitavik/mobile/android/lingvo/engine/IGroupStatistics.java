package com.mitavik.mobile.android.lingvo.engine;

/**
 * Statistics of a dictionaries group; handed out by IDictionariesGroup.Statistics().
 */
public interface IGroupStatistics {
}
