/*
 * Controls the dictionaries of one language pair, handed out by IDictionariesManager.Group.
 * Dictionaries are addressed by name or by position: names for activation and removal, positions
 * for GetState and one MoveDictionary overload. The group as a whole can be enabled, and several
 * Has... checks combine the enabled, active and licensed states.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.util.List;

public interface IDictionariesGroup {
    boolean Enable(boolean active);
    boolean IsEnabled();
    CLanguagePair LanguagePair();
    boolean IsEmpty();
    boolean HasDictionaries();
    boolean HasActiveAndEnabledDictionaries();
    boolean HasEnabledAndLicensedDictionaries();
    boolean HasEnabledDictionaries();
    boolean HasDictionary(String name);
    IGroupStatistics Statistics();
    /**
     * Both name getters fill the caller's list and return an int.
     */
    int GetAllDictionaryNames(List<String> outNamesArray);
    int GetEnabledDictionaryNames(List<String> outNamesArray);
    int Count();
    IDictionaryState GetState(int index);
    boolean IsDictionaryActive(String name);
    boolean IsDictionaryEnable(String name);
    boolean SetDictionaryActive(String name, boolean active);
    boolean SetDictionaryActive(List<String> dictionaryNamesList, boolean active);
    boolean SetTheOnlyDictionaryActive(String name);
    boolean SetAllDictionariesActive(boolean active);
    void MoveDictionary(String from, String to);
    void MoveDictionary(int from, int to);
    void SortByPriority(boolean inDirectionFromOwnerToUser);
    boolean RemoveDictionary(String name);
    boolean RemoveDictionaries(List<String> names);
    boolean RemoveAllDictionaries();
}
