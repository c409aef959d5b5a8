/*
 * Settings that ICardDocument.SetParameters passes on to native code, with Direction converted
 * there.
 */
package com.mitavik.mobile.android.lingvo.engine;

public class CCardParameters {
    public String Name;
    public CLanguagePair Direction;
    public boolean IsFullView;
    public String DictionaryName;
}
