package com.mitavik.mobile.android.lingvo.engine;

/**
 * A full card: the articles of one heading in every dictionary of a direction that has it.
 */
public interface ICardDocument {
    void SetParameters(CCardParameters parameters);

    boolean Update();

    int DictionaryCount();

    void SelectDictionary(int index);

    String ActiveDictionaryName();

    IDictionary GetActiveDictionary();

    String GetArticleAsHtml(boolean withHeading, boolean withOptionalData);

    boolean HasOptionalData();
}
