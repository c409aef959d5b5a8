package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;

/**
 * One dictionary's brief translation of a heading, with the sound of the heading if it has one.
 */
public class CShortCard implements Serializable {
    public String Name;
    public CLanguagePair Languages;
    public String DictionaryName;
    public String Translation;
    public String SoundArchive;
    public String SoundName;
}
