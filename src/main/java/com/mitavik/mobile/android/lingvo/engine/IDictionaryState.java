/*
 * Pairs a dictionary with its enabled flag; IDictionariesGroup.GetState returns one per index.
 */
package com.mitavik.mobile.android.lingvo.engine;

public interface IDictionaryState {
    boolean IsEnabled();

    IDictionary Dictionary();
}
