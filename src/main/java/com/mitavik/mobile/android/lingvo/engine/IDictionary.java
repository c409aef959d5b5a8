/*
 * Read-only view of one loaded dictionary; the shown code hands out CDictionary wrappers around
 * native handles as this type.
 */
package com.mitavik.mobile.android.lingvo.engine;

public interface IDictionary {
    boolean IsEmpty();
    int GetWordsCount();
    boolean IsEnabled();
    String Name();
    CLanguagePair LanguagePair();
    String Path();
    boolean IsMitavikDictionary();
    boolean IsStaffDictionary();
    int GetIconIndex();
    String IconPath();
    String IconCommonName();
    String SoundArchiveName();
    String GetMorphologyDictionaryFileName();
    String GetAnnotation(LANGID langid);
    boolean HasLicense();
}
