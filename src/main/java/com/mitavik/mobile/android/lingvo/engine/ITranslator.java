/*
 * Declares the translator's operations. The Translate... methods act on the edit line, the word
 * list, a card or a history entry, and ITranslationCallback receives their outcome, while
 * GetCards, ShowSuggest and ShowSuggestEditLine also return a TTranslationResult. Several methods
 * take a caller's ArrayList or CShortCard and put their results into it.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.util.ArrayList;

public interface ITranslator {
    /**
     * The callback set here receives the outcome of later Translate... requests.
     */
    void SetCallback(ITranslationCallback i_pTranslationCallback, IProgressIndicator i_pProgressIndicator);
    void InitMorphologyEngine(ArrayList<String> i_MorphologyDictionariesNames);
    String GetMorphologyDictionaryFileName(LANGID langId);
    void TranslateSelectedWord();
    boolean TranslateEditLine();
    boolean CanTranslateEditLine();
    void TranslateTextFromWordList();
    void TranslateTextFromCard(ILanguageWordsArray i_Words);
    void TranslateWordFromCard(CLanguageWord i_Word, CLanguagePair i_Langs);
    boolean GetShortCard(CHistoryEntry i_Entry, CShortCard io_Card);
    String GetShortTranslation(CHistoryEntry entry);
    boolean GetShortTranslations(ArrayList<CCardEntry> i_CardEntries, ArrayList<String> io_Translations);
    /**
     * Fills io_Cards under the flags in i_Params and returns which kind of result was found.
     */
    TTranslationResult GetCards(String i_szWord, CLanguagePair i_Langs, ArrayList<CCardEntry> io_Cards, CCardsParameters i_Params);
    String TranslateAbbreviation(String i_szAbbr, String i_szKey);
    boolean TranslateReference(String i_szReference, String i_szKey);
    boolean TranslateReference(String i_szReference, String i_szKey, CLanguagePair i_Langs);
    boolean TranslateHistoryEntryFromCard();
    boolean TranslateCardEntry(CCardEntry i_Entry);
    boolean TranslateSuggestion(CCardEntry i_Entry);
    boolean TranslateHistoryEntry(CHistoryEntry i_Entry);
    TTranslationResult ShowSuggest(String i_szText, CLanguagePair i_Langs);
    TTranslationResult ShowSuggest(String i_szText, CLanguagePair i_Langs, boolean i_bTranslateWord);
    boolean CanShowSuggest(String i_szText, CLanguagePair i_Langs);
    TTranslationResult ShowSuggestEditLine();
    boolean CanShowSuggestEditLine();
    String GetNoDictionariesMessage();
    String GetNoDictionariesMessage(CLanguagePair i_Langs);
    boolean SetBestDirectionForEditLine();
    boolean HasParadigms(String i_szWordPhrase, LANGID i_langId);
    boolean GetParadigmsAsHtml(String i_szWordPhrase, LANGID i_langId, ArrayList<String> io_paradigmTitles, ArrayList<String> io_paradigmDivs);
    void GetSuggestResults(String i_szWord, CLanguagePair i_Langs, ArrayList<String> io_Suggestions);
    /**
     * Both minicard calls take a CMinicardParameters; the first returns a CMinicard object, the
     * second an HTML string.
     */
    CMinicard GetMinicard(CHistoryEntry i_Entry, CMinicardParameters i_Params);
    String GetMinicardAsHtml(CHistoryEntry i_Entry, CMinicardParameters i_Params, String i_szScriptRoot);
}
