/*
 * A searchable word list over one direction, obtained from ILingvoEngine.WindowWordList;
 * IsCountKnown tells whether Count can be relied on yet.
 */
package com.mitavik.mobile.android.lingvo.engine;

public interface IDictionariesWordList {
    CLanguagePair Direction();
    int Count();
    boolean IsCountKnown();
    String Item(int index);
    String SearchString();
    boolean SetSearchString(String s);
    boolean SelectItem(int index);
    int GetSelectedIndex();
    int BufferedItemCount();
    boolean SetBufferedItemCount();
    boolean SetBufferedItemCount(int count);
    LANGID Language();
    boolean IsEmpty();
    String GetSelectedWord();
}
