/*
 * Wraps a native translator object and implements ITranslator by forwarding each call to a
 * matching static native method in the nested ITranslatorNative, passing the inherited Handle
 * first. Before a call, Java arguments are turned into simple carrier objects (CSimpleLangPair,
 * CSimpleHistoryEntry, CSimpleCardEntry, CSimpleLanguageWord) or into arrays, and LANGID values
 * into their numeric Id. Output lists are cleared first where the method clears them, and the
 * native side then fills the caller's list in place. Most methods catch CNativeErrorException,
 * pass its message to the engine's errors handler and return a neutral value (null, false or
 * nothing). A few rethrow it wrapped in a RuntimeException instead, and GetParadigmsAsHtml logs it
 * with context.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CCardsParameters;
import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CLanguageWord;
import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.android.lingvo.engine.ILanguageWordsArray;
import com.mitavik.mobile.android.lingvo.engine.IProgressIndicator;
import com.mitavik.mobile.android.lingvo.engine.ITranslationCallback;
import com.mitavik.mobile.android.lingvo.engine.ITranslator;
import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.android.lingvo.engine.TTranslationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CTranslator extends CNativeObjectWrap implements ITranslator {

    /**
     * JNI bindings for the translator. Each method takes the native object's handle as its first
     * argument and signals failure by throwing CNativeErrorException, which the wrapper methods
     * below translate into their own error behaviour.
     */
    public static class ITranslatorNative {
        /**
         * The last argument carries no data; the wrapper passes 0L for it.
         */
        public static native void SetCallback(long nativeObject, ITranslationCallback callback, long dummyParam) throws CNativeErrorException;

        public static native void InitMorphologyEngine(long nativeObject, String[] dictNames) throws CNativeErrorException;

        public static native String GetMorphologyDictionaryFileName(long nativeObject, int languageCode) throws CNativeErrorException;

        public static native void TranslateSelectedWord(long nativeObject) throws CNativeErrorException;

        public static native boolean TranslateEditLine(long nativeObject) throws CNativeErrorException;

        public static native boolean CanTranslateEditLine(long nativeObject) throws CNativeErrorException;

        public static native void TranslateTextFromWordList(long nativeObject) throws CNativeErrorException;

        /**
         * Takes the handle of a native words array rather than a Java object, which is why
         * TranslateTextFromCard accepts only CLanguageWordsArray.
         */
        public static native void TranslateTextFromCard(long nativeObject, long iLanguageWordsArray) throws CNativeErrorException;

        public static native void TranslateWordFromCard(long nativeObject, CSimpleLanguageWord word, CSimpleLangPair pair) throws CNativeErrorException;

        public static native boolean GetShortCard(long nativeObject, CSimpleHistoryEntry entry, CShortCard inCard) throws CNativeErrorException;

        /**
         * outTranslations is filled by the native side; the wrapper clears it before the call.
         */
        public static native boolean GetShortTranslations(long nativeObject, CSimpleCardEntry[] cardEntries, List<String> outTranslations) throws CNativeErrorException;

        public static native String GetShortTranslation(long nativeObject, CSimpleHistoryEntry entry) throws CNativeErrorException;

        /**
         * Returns a raw int status that the wrapper converts with TTranslationResult.FromNative;
         * the cards list is filled in place.
         */
        public static native int GetCards(long nativeObject, String word, CSimpleLangPair pair, ArrayList<CCardEntry> cards, CCardsParameters params) throws CNativeErrorException;

        public static native String TranslateAbbreviation(long nativeObject, String abbr, String key) throws CNativeErrorException;

        public static native boolean TranslateReference(long nativeObject, String ref, String key) throws CNativeErrorException;

        public static native boolean TranslateReference(long nativeObject, String ref, String key, CSimpleLangPair langs) throws CNativeErrorException;

        public static native boolean TranslateHistoryEntryFromCard(long nativeObject) throws CNativeErrorException;

        public static native boolean TranslateCardEntry(long nativeObject, CSimpleCardEntry entry) throws CNativeErrorException;

        public static native boolean TranslateSuggestion(long nativeObject, CSimpleCardEntry entry) throws CNativeErrorException;

        public static native boolean TranslateHistoryEntry(long nativeObject, CSimpleHistoryEntry entry) throws CNativeErrorException;

        public static native int ShowSuggest(long nativeObject, String word, CSimpleLangPair langs) throws CNativeErrorException;

        public static native int ShowSuggest(long nativeObject, String word, CSimpleLangPair langs, boolean willTranslateWord) throws CNativeErrorException;

        public static native boolean CanShowSuggest(long nativeObject, String word, CSimpleLangPair langs) throws CNativeErrorException;

        public static native int ShowSuggestEditLine(long nativeObject) throws CNativeErrorException;

        public static native boolean CanShowSuggestEditLine(long nativeObject) throws CNativeErrorException;

        public static native String GetNoDictionariesMessage(long nativeObject) throws CNativeErrorException;

        public static native String GetNoDictionariesMessage(long nativeObject, CSimpleLangPair langs) throws CNativeErrorException;

        public static native boolean SetBestDirectionForEditLine(long nativeObject) throws CNativeErrorException;

        public static native boolean HasParadigms(long nativeObject, String word, int langId) throws CNativeErrorException;

        /**
         * Both lists are output parameters filled by the native side after the wrapper clears
         * them.
         */
        public static native boolean GetParadigmsAsHtml(long nativeObject, String word, int langId, List<String> paradigmTitles, List<String> paradigmDivs) throws CNativeErrorException;

        public static native void GetSuggestResults(long nativeObject, String word, CSimpleLangPair langs, List<String> outResults) throws CNativeErrorException;

        public static native CMinicard GetMinicard(long nativeObject, CSimpleHistoryEntry entry, CMinicardParameters params) throws CNativeErrorException;

        public static native String GetMinicardAsHtml(long nativeObject, CSimpleHistoryEntry entry, CMinicardParameters params, String scriptRoot) throws CNativeErrorException;
    }


    /**
     * The handle is stored by the superclass and is used as the first argument of every native
     * call below.
     */
    public CTranslator(long nativeObject) {
        super(nativeObject);
    }

    @Override
    public void SetCallback(ITranslationCallback i_pTranslationCallback, IProgressIndicator i_pProgressIndicator) {
        // Progress reporting is not supported: a non-null indicator throws before anything reaches
        // native code, so only the callback is ever registered.
        if (i_pProgressIndicator != null){
            throw new UnsupportedOperationException();
        }
        try {
            // 0L fills the unused trailing parameter of the native signature.
            ITranslatorNative.SetCallback(Handle, i_pTranslationCallback, 0L);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void InitMorphologyEngine(ArrayList<String> i_MorphologyDictionariesNames) {
        // The native method takes a String[], so the list is copied element by element in order;
        // an empty list gives an empty array.
        String[] dictNames = new String[i_MorphologyDictionariesNames.size()];
        for (int i = 0; i < i_MorphologyDictionariesNames.size(); ++i)
            dictNames[i] = i_MorphologyDictionariesNames.get(i);

        try {
            ITranslatorNative.InitMorphologyEngine(Handle, dictNames);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public String GetMorphologyDictionaryFileName(LANGID langId) {
        try {
            // The native side works with numeric language codes, so only langId.Id crosses the
            // boundary; a failure yields null rather than a file name.
            return ITranslatorNative.GetMorphologyDictionaryFileName(Handle, langId.Id);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public void TranslateSelectedWord() {
        try {
            ITranslatorNative.TranslateSelectedWord(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public boolean TranslateEditLine() {
        try {
            // A false result covers both a native "not translated" answer and a reported native
            // error, so callers cannot tell them apart.
            return ITranslatorNative.TranslateEditLine(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean CanTranslateEditLine() {
        try {
            return ITranslatorNative.CanTranslateEditLine(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public void TranslateTextFromWordList() {
        try {
            ITranslatorNative.TranslateTextFromWordList(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public void TranslateTextFromCard(ILanguageWordsArray i_Words) {
        // Only this concrete class exposes the native Handle the call needs; any other
        // ILanguageWordsArray, and null (instanceof is false for null), throws
        // IllegalArgumentException.
        if (!(i_Words instanceof CLanguageWordsArray)) {
            throw new IllegalArgumentException();
        }
        try {
            ITranslatorNative.TranslateTextFromCard(Handle, ((CLanguageWordsArray) i_Words).Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }

    }

    @Override
    public void TranslateWordFromCard(CLanguageWord i_Word, CLanguagePair i_Langs) {
        try {
            // Unlike most methods here, a native failure is not reported to the errors handler but
            // propagates to the caller as an unchecked RuntimeException.
            ITranslatorNative.TranslateWordFromCard(Handle, new CSimpleLanguageWord(i_Word), new CSimpleLangPair(i_Langs));
        } catch (CNativeErrorException e) {
            throw new RuntimeException("ITranslatorNative.TranslateWordFromCard error", e);
        }
    }

    @Override
    public boolean GetShortCard(CHistoryEntry i_Entry, CShortCard io_Card) {
        // io_Card is filled in place by the native call, so it is checked before any conversion or
        // native work.
        if (io_Card == null) {
            throw new IllegalArgumentException("Card must not be null");
        }
        try {
            CSimpleHistoryEntry objEntry = new CSimpleHistoryEntry(i_Entry);
            return ITranslatorNative.GetShortCard(Handle, objEntry, io_Card);
        } catch (CNativeErrorException e) {
            // A native failure propagates as a RuntimeException and is not passed to the errors
            // handler.
            throw new RuntimeException("ITranslatorNative.TranslateWordFromCard error", e);
        }
    }

    @Override
    public String GetShortTranslation(CHistoryEntry entry) {
        try {
            // Returns null when the native call fails after the message has been reported.
            return ITranslatorNative.GetShortTranslation(Handle, new CSimpleHistoryEntry(entry));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean GetShortTranslations(ArrayList<CCardEntry> i_CardEntries, ArrayList<String> io_Translations) {
        // Clearing first keeps earlier contents from mixing with the translations the native side
        // appends.
        io_Translations.clear();
        // Each entry is converted to its carrier in the same order, so index i in the array
        // corresponds to index i in i_CardEntries.
        CSimpleCardEntry[] cardEntries = new CSimpleCardEntry[i_CardEntries.size()];
        for (int i = 0; i < i_CardEntries.size(); ++i)
            cardEntries[i] = new CSimpleCardEntry(i_CardEntries.get(i));
        try {
            return ITranslatorNative.GetShortTranslations(Handle, cardEntries, io_Translations);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }

    }

    @Override
    public TTranslationResult GetCards(String i_szWord, CLanguagePair i_Langs, ArrayList<CCardEntry> io_Cards, CCardsParameters i_Params) {
        try {
            // io_Cards is not cleared here and is handed straight to the native side; the int
            // status is mapped through FromNative, and null is returned if the call fails.
            return TTranslationResult.FromNative(ITranslatorNative.GetCards(Handle, i_szWord, new CSimpleLangPair(i_Langs), io_Cards, i_Params));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String TranslateAbbreviation(String i_szAbbr, String i_szKey) {
        try {
            // Returns null on failure, after the message has been reported.
            return ITranslatorNative.TranslateAbbreviation(Handle, i_szAbbr, i_szKey);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean TranslateReference(String i_szReference, String i_szKey) {
        try {
            // Overload without a language pair; the three-argument version below also passes an
            // explicit pair.
            return ITranslatorNative.TranslateReference(Handle, i_szReference, i_szKey);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean TranslateReference(String i_szReference, String i_szKey, CLanguagePair i_Langs) {
        try {
            return ITranslatorNative.TranslateReference(Handle, i_szReference, i_szKey, new CSimpleLangPair(i_Langs));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean TranslateHistoryEntryFromCard() {
        try {
            // Takes no arguments; it acts on state already held by the native translator.
            return ITranslatorNative.TranslateHistoryEntryFromCard(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean TranslateCardEntry(CCardEntry i_Entry) {
        try {
            // The card entry is converted to its simple carrier before it crosses to native code.
            return ITranslatorNative.TranslateCardEntry(Handle, new CSimpleCardEntry(i_Entry));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean TranslateSuggestion(CCardEntry i_Entry) {
        try {
            // Same conversion and error handling as TranslateCardEntry but calls the native
            // suggestion translation.
            return ITranslatorNative.TranslateSuggestion(Handle, new CSimpleCardEntry(i_Entry));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean TranslateHistoryEntry(CHistoryEntry i_Entry) {
        try {
            return ITranslatorNative.TranslateHistoryEntry(Handle, new CSimpleHistoryEntry(i_Entry));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public TTranslationResult ShowSuggest(String i_szText, CLanguagePair i_Langs) {
        try {
            // The two-argument form leaves the translate-word flag to the native overload's own
            // handling.
            return TTranslationResult.FromNative(ITranslatorNative.ShowSuggest(Handle, i_szText, new CSimpleLangPair(i_Langs)));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public TTranslationResult ShowSuggest(String i_szText, CLanguagePair i_Langs, boolean i_bTranslateWord) {
        try {
            // i_bTranslateWord is forwarded unchanged to the four-argument native overload.
            return TTranslationResult.FromNative(ITranslatorNative.ShowSuggest(Handle, i_szText, new CSimpleLangPair(i_Langs), i_bTranslateWord));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean CanShowSuggest(String i_szText, CLanguagePair i_Langs) {
        try {
            // A native error is reported and reads as false, the same as "cannot show".
            return ITranslatorNative.CanShowSuggest(Handle, i_szText, new CSimpleLangPair(i_Langs));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public TTranslationResult ShowSuggestEditLine() {
        try {
            // Works on the native edit line state, so no text or language pair is passed.
            return TTranslationResult.FromNative(ITranslatorNative.ShowSuggestEditLine(Handle));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean CanShowSuggestEditLine() {
        try {
            return ITranslatorNative.CanShowSuggestEditLine(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public String GetNoDictionariesMessage() {
        try {
            // Returns null on failure instead of a message.
            return ITranslatorNative.GetNoDictionariesMessage(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public String GetNoDictionariesMessage(CLanguagePair i_Langs) {
        try {
            // Same as the overload above but asks about a specific language pair.
            return ITranslatorNative.GetNoDictionariesMessage(Handle, new CSimpleLangPair(i_Langs));
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean SetBestDirectionForEditLine() {
        try {
            // Returns false both when the native side declines and when it fails.
            return ITranslatorNative.SetBestDirectionForEditLine(Handle);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean HasParadigms(String i_szWordPhrase, LANGID i_langId) {
        try {
            // The native side receives the numeric language code taken from i_langId.Id.
            return ITranslatorNative.HasParadigms(Handle, i_szWordPhrase, i_langId.Id);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // The error is both reported to the handler and rethrown, so callers see an exception
            // rather than a false that would mean "no paradigms".
            throw new RuntimeException("ITranslatorNative.HasParadigms error", e);
        }
    }

    @Override
    public boolean GetParadigmsAsHtml(String i_szWordPhrase, LANGID i_langId, ArrayList<String> io_paradigmTitles, ArrayList<String> io_paradigmDivs) {
        // Both lists are cleared first so they hold only this call's results.
        io_paradigmTitles.clear();
        io_paradigmDivs.clear();
        try {
            return ITranslatorNative.GetParadigmsAsHtml(Handle, i_szWordPhrase, i_langId.Id, io_paradigmTitles, io_paradigmDivs);
        } catch (CNativeErrorException e) {
            // A failure is logged with context (method name, word, language name) through LogError
            // instead of HandleErrorMessage, and the method returns false without throwing.
            HashMap<String, String> extraInfo = new HashMap<>();
            extraInfo.put("METHOD", "GetParadigmsAsHTML");
            extraInfo.put("WORD", i_szWordPhrase);
            extraInfo.put("LANGUAGE", i_langId.Name());
            CLingvoEngine.GetErrorsHandler().LogError("ITranslatorNative.GetParadigmAsHtml fails", e, extraInfo);

            return false;
        }
    }

    @Override
    public void GetSuggestResults(String i_szWord, CLanguagePair i_Langs, ArrayList<String> io_Suggestions) {
        // Cleared before conversion and the native call, so the list holds only this call's
        // suggestions.
        io_Suggestions.clear();
        // The pair is converted outside the try block, so an exception from the conversion itself
        // is not caught here.
        CSimpleLangPair convertedLangs = new CSimpleLangPair(i_Langs);
        try {
            ITranslatorNative.GetSuggestResults(Handle, i_szWord, convertedLangs, io_Suggestions);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
        }
    }

    @Override
    public CMinicard GetMinicard(CHistoryEntry i_Entry, CMinicardParameters i_Params) {
        try {
            // A CMinicard object is built and returned by the native side.
            return ITranslatorNative.GetMinicard(Handle, new CSimpleHistoryEntry(i_Entry), i_Params);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            // Reported and then rethrown, so this method never returns null because of a native
            // error.
            throw new RuntimeException("ITranslatorNative.GetMinicard error", e);
        }
    }

    @Override
    public String GetMinicardAsHtml(CHistoryEntry i_Entry, CMinicardParameters i_Params, String i_szScriptRoot) {
        try {
            // Returns null on failure instead of HTML.
            return ITranslatorNative.GetMinicardAsHtml(Handle, new CSimpleHistoryEntry(i_Entry), i_Params, i_szScriptRoot);
        } catch (CNativeErrorException e) {
            CLingvoEngine.GetErrorsHandler().HandleErrorMessage(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        // Constant false: this wrapper declares that its native interface does not inherit from
        // IObject.
        return false;
    }
}
