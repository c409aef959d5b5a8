/*
 * Robolectric shadows that replace the engine binding's static native methods with Java code over
 * StubEngine objects held in a handle table. Each method turns its long handle back into a typed
 * object through StubEngine.get, and new cards, dictionary states, statistics and serial numbers
 * are registered with StubEngine.put, whose handle is returned. The dictionaries manager,
 * translator, word list, history, sound engine and licence manager reuse the engine's own handle,
 * so they share one engine's state. A dictionary counts as enabled when its file exists, and one
 * marked paid is never licensed.
 */
package com.mitavik.mobile.stubs.engine;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CCardsParameters;
import com.mitavik.mobile.android.lingvo.engine.CEngineHolder;
import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesManager;
import com.mitavik.mobile.android.lingvo.engine.IHistory;
import com.mitavik.mobile.android.lingvo.engine.ITranslationCallback;
import com.mitavik.mobile.android.lingvo.engine.internal.CCardDocument;
import com.mitavik.mobile.android.lingvo.engine.internal.CDictionariesGroup;
import com.mitavik.mobile.android.lingvo.engine.internal.CDictionariesManager;
import com.mitavik.mobile.android.lingvo.engine.internal.CDictionariesWordList;
import com.mitavik.mobile.android.lingvo.engine.internal.CDictionary;
import com.mitavik.mobile.android.lingvo.engine.internal.CDictionaryState;
import com.mitavik.mobile.android.lingvo.engine.internal.CHistory;
import com.mitavik.mobile.android.lingvo.engine.internal.CLicenseManager;
import com.mitavik.mobile.android.lingvo.engine.internal.CLingvoEngine;
import com.mitavik.mobile.android.lingvo.engine.internal.CNativeErrorException;
import com.mitavik.mobile.android.lingvo.engine.internal.CSimpleCardEntry;
import com.mitavik.mobile.android.lingvo.engine.internal.CSimpleHistoryEntry;
import com.mitavik.mobile.android.lingvo.engine.internal.CSimpleLangPair;
import com.mitavik.mobile.android.lingvo.engine.internal.CSimpleLanguageWord;
import com.mitavik.mobile.android.lingvo.engine.internal.CSoundEngine;
import com.mitavik.mobile.android.lingvo.engine.internal.CTranslator;
import com.mitavik.mobile.android.lingvo.engine.internal.IObject;
import com.mitavik.mobile.stubs.engine.StubEngine.Card;
import com.mitavik.mobile.stubs.engine.StubEngine.Dict;
import com.mitavik.mobile.stubs.engine.StubEngine.Group;
import com.mitavik.mobile.stubs.engine.StubEngine.Hit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the native dictionary engine library: Robolectric shadows of the binding's static
 * natives, each working on the StubEngine objects its handles name.
 */
public final class EngineShadows {

    static StubEngine engine(long handle) throws CNativeErrorException {
        return StubEngine.get(handle, StubEngine.class);
    }

    static Dict dict(long handle) throws CNativeErrorException {
        return StubEngine.get(handle, Dict.class);
    }

    static Group group(long handle) throws CNativeErrorException {
        return StubEngine.get(handle, Group.class);
    }

    static Card card(long handle) throws CNativeErrorException {
        return StubEngine.get(handle, Card.class);
    }

    @Implements(IObject.class)
    public static class ObjectNative {
        @Implementation
        public static void JavaObjectReleased(long handle) {
            StubEngine.release(handle);
        }
    }

    @Implements(CEngineHolder.Native.class)
    public static class EngineHolderNative {
        @Implementation
        public static long Initialize(String appFilesFolder, String rootFolder) throws CNativeErrorException {
            if (rootFolder == null || !(new File(rootFolder).isDirectory() || new File(rootFolder).mkdirs())) {
                throw new CNativeErrorException("Engine root folder is unavailable: " + rootFolder);
            }
            return StubEngine.put(new StubEngine(rootFolder));
        }
    }

    /** The parts of an engine share its handle. */
    @Implements(CLingvoEngine.ILingvoEngineNative.class)
    public static class LingvoEngineNative {
        @Implementation
        public static long Dictionaries(long handle) throws CNativeErrorException {
            engine(handle);
            return handle;
        }

        @Implementation
        public static long Translator(long handle) throws CNativeErrorException {
            return Dictionaries(handle);
        }

        @Implementation
        public static long WindowWordList(long handle) throws CNativeErrorException {
            return Dictionaries(handle);
        }

        @Implementation
        public static long History(long handle) throws CNativeErrorException {
            return Dictionaries(handle);
        }

        @Implementation
        public static long GetLicenseManager(long handle) throws CNativeErrorException {
            return Dictionaries(handle);
        }

        @Implementation
        public static long GetSoundEngine(long handle) throws CNativeErrorException {
            return Dictionaries(handle);
        }

        @Implementation
        public static long CreateCardDocument(long handle) throws CNativeErrorException {
            return StubEngine.put(new Card(engine(handle)));
        }

        @Implementation
        public static void LoadConfiguration(long handle) throws CNativeErrorException {
            engine(handle).loadConfiguration();
        }

        @Implementation
        public static void SaveConfiguration(long handle) throws CNativeErrorException {
            engine(handle).saveConfiguration();
        }
    }

    @Implements(CDictionariesManager.IDictionariesManagerNative.class)
    public static class DictionariesManagerNative {
        @Implementation
        public static CSimpleLangPair GetCurrentLanguagePair(long handle) throws CNativeErrorException {
            return new CSimpleLangPair(StubEngine.pair(engine(handle).current));
        }

        @Implementation
        public static void SetCurrentLanguagePair(long handle, CSimpleLangPair pair) throws CNativeErrorException {
            engine(handle).setCurrent(StubEngine.key(pair));
        }

        @Implementation
        public static boolean HasEnabledAndLicensedDictionaries(long handle) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            for (String key : engine.groups.keySet()) {
                if (GroupNative.HasEnabledAndLicensedDictionaries(engine.groups.get(key).handle)) {
                    return true;
                }
            }
            return false;
        }

        @Implementation
        public static boolean HasEnabledAndLicensedDictionaries(long handle, CSimpleLangPair pair) throws CNativeErrorException {
            Group group = engine(handle).groups.get(StubEngine.key(pair));
            return group != null && GroupNative.HasEnabledAndLicensedDictionaries(group.handle);
        }

        @Implementation
        public static boolean GetActiveLanguages(long handle, List<CLanguagePair> outPairs) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            for (String key : engine.groups.keySet()) {
                if (!engine.searchable(key).isEmpty()) {
                    outPairs.add(StubEngine.pair(key));
                }
            }
            return true;
        }

        @Implementation
        public static boolean GetEnabledLanguages(long handle, List<CLanguagePair> outPairs) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            for (Group group : engine.groups.values()) {
                if (group.enabled && !engine.members(group).isEmpty()) {
                    outPairs.add(new CLanguagePair(group.from, group.to));
                }
            }
            return true;
        }

        @Implementation
        public static long Dictionary(long handle, String name) throws CNativeErrorException {
            Dict dict = engine(handle).dictionary(name);
            return dict == null ? 0 : dict.handle;
        }

        @Implementation
        public static long Group(long handle, CSimpleLangPair pair) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            Group group = engine.groups.get(StubEngine.key(pair));
            return engine.members(group).isEmpty() ? 0 : group.handle;
        }

        @Implementation
        public static boolean HasLanguagePair(long handle, CSimpleLangPair pair) throws CNativeErrorException {
            return Group(handle, pair) != 0;
        }

        @Implementation
        public static boolean HasDictionary(long handle, String name) throws CNativeErrorException {
            return engine(handle).dictionary(name) != null;
        }

        @Implementation
        public static void DeleteDictionaries(long handle, String[] names) throws CNativeErrorException {
            engine(handle).deleteDictionaries(names);
        }

        @Implementation
        public static void LoadFromFolders(long handle, String[] folders) throws CNativeErrorException {
            engine(handle).loadDictionaries(folders);
        }

        @Implementation
        public static void SetCallback(long handle, IDictionariesManager.Callback callback) throws CNativeErrorException {
            engine(handle).dictionariesCallback = callback;
        }
    }

    @Implements(CDictionary.IDictionaryNative.class)
    public static class DictionaryNative {
        @Implementation
        public static boolean IsEmpty(long handle) throws CNativeErrorException {
            return dict(handle).words.isEmpty();
        }

        @Implementation
        public static int GetWordsCount(long handle) throws CNativeErrorException {
            return dict(handle).words.size();
        }

        @Implementation
        public static boolean IsEnabled(long handle) throws CNativeErrorException {
            return new File(dict(handle).path).exists();
        }

        @Implementation
        public static String Name(long handle) throws CNativeErrorException {
            return dict(handle).name;
        }

        @Implementation
        public static CSimpleLangPair LanguagePair(long handle) throws CNativeErrorException {
            return new CSimpleLangPair(dict(handle).from, dict(handle).to);
        }

        @Implementation
        public static String Path(long handle) throws CNativeErrorException {
            return dict(handle).path;
        }

        @Implementation
        public static String SoundArchiveName(long handle) throws CNativeErrorException {
            return dict(handle).sound;
        }

        @Implementation
        public static String GetMorphologyDictionaryFileName(long handle) throws CNativeErrorException {
            return dict(handle).engine.morphologyFileName(dict(handle).from);
        }

        @Implementation
        public static String GetAnnotation(long handle, int langid) throws CNativeErrorException {
            return dict(handle).annotation;
        }

        @Implementation
        public static boolean HasLicense(long handle) throws CNativeErrorException {
            return !dict(handle).paid;
        }
    }

    @Implements(CDictionaryState.IDictionaryStateNative.class)
    public static class DictionaryStateNative {
        @Implementation
        public static boolean IsEnabled(long handle) throws CNativeErrorException {
            return new File(StubEngine.get(handle, StubEngine.State.class).dict.path).exists();
        }

        @Implementation
        public static long Dictionary(long handle) throws CNativeErrorException {
            return StubEngine.get(handle, StubEngine.State.class).dict.handle;
        }
    }

    @Implements(CDictionariesGroup.IDictionariesGroupNative.class)
    public static class GroupNative {
        static List<Dict> members(long handle) throws CNativeErrorException {
            return group(handle).engine.members(group(handle));
        }

        static boolean changed(long handle) throws CNativeErrorException {
            group(handle).engine.groupChanged();
            return true;
        }

        @Implementation
        public static boolean Enable(long handle, boolean active) throws CNativeErrorException {
            group(handle).enabled = active;
            return changed(handle);
        }

        @Implementation
        public static boolean IsEnabled(long handle) throws CNativeErrorException {
            return group(handle).enabled;
        }

        @Implementation
        public static CSimpleLangPair LanguagePair(long handle) throws CNativeErrorException {
            return new CSimpleLangPair(group(handle).from, group(handle).to);
        }

        @Implementation
        public static boolean IsEmpty(long handle) throws CNativeErrorException {
            return members(handle).isEmpty();
        }

        @Implementation
        public static boolean HasDictionaries(long handle) throws CNativeErrorException {
            return !members(handle).isEmpty();
        }

        @Implementation
        public static boolean HasActiveAndEnabledDictionaries(long handle) throws CNativeErrorException {
            for (Dict dict : members(handle)) {
                if (!group(handle).inactive.contains(dict.name) && new File(dict.path).exists()) {
                    return true;
                }
            }
            return false;
        }

        @Implementation
        public static boolean HasEnabledAndLicensedDictionaries(long handle) throws CNativeErrorException {
            for (Dict dict : members(handle)) {
                if (!dict.paid && new File(dict.path).exists()) {
                    return group(handle).enabled;
                }
            }
            return false;
        }

        @Implementation
        public static boolean HasEnabledDictionaries(long handle) throws CNativeErrorException {
            return GetEnabledDictionaryNames(handle, new ArrayList<>()) > 0;
        }

        @Implementation
        public static boolean HasDictionary(long handle, String name) throws CNativeErrorException {
            return GetAllDictionaryNames(handle, new ArrayList<>()) > 0 && group(handle).order.contains(name)
                    && group(handle).engine.dictionary(name) != null;
        }

        @Implementation
        public static long Statistics(long handle) throws CNativeErrorException {
            int active = 0;
            for (Dict dict : members(handle)) {
                active += group(handle).inactive.contains(dict.name) ? 0 : 1;
            }
            return StubEngine.put(new StubEngine.Statistics(members(handle).size(), active));
        }

        @Implementation
        public static int GetAllDictionaryNames(long handle, List<String> outNames) throws CNativeErrorException {
            for (Dict dict : members(handle)) {
                outNames.add(dict.name);
            }
            return outNames.size();
        }

        @Implementation
        public static int GetEnabledDictionaryNames(long handle, List<String> outNames) throws CNativeErrorException {
            for (Dict dict : members(handle)) {
                if (new File(dict.path).exists()) {
                    outNames.add(dict.name);
                }
            }
            return outNames.size();
        }

        @Implementation
        public static int Count(long handle) throws CNativeErrorException {
            return members(handle).size();
        }

        @Implementation
        public static long GetState(long handle, int index) throws CNativeErrorException {
            List<Dict> members = members(handle);
            if (index < 0 || index >= members.size()) {
                throw new CNativeErrorException("Group index " + index + " out of 0.." + members.size());
            }
            return StubEngine.put(new StubEngine.State(members.get(index)));
        }

        @Implementation
        public static boolean IsDictionaryActive(long handle, String name) throws CNativeErrorException {
            return HasDictionary(handle, name) && !group(handle).inactive.contains(name);
        }

        @Implementation
        public static boolean IsDictionaryEnable(long handle, String name) throws CNativeErrorException {
            return HasDictionary(handle, name) && new File(group(handle).engine.dictionary(name).path).exists();
        }

        @Implementation
        public static boolean SetDictionaryActive(long handle, String name, boolean active) throws CNativeErrorException {
            return SetDictionariesActive(handle, new String[]{name}, active);
        }

        @Implementation
        public static boolean SetDictionariesActive(long handle, String[] names, boolean active) throws CNativeErrorException {
            for (String name : names) {
                if (!HasDictionary(handle, name)) {
                    return false;
                }
            }
            if (active) {
                group(handle).inactive.removeAll(Arrays.asList(names));
            } else {
                group(handle).inactive.addAll(Arrays.asList(names));
            }
            return changed(handle);
        }

        @Implementation
        public static boolean SetTheOnlyDictionaryActive(long handle, String name) throws CNativeErrorException {
            if (!HasDictionary(handle, name)) {
                return false;
            }
            group(handle).inactive.addAll(group(handle).order);
            group(handle).inactive.remove(name);
            return changed(handle);
        }

        @Implementation
        public static boolean SetAllDictionariesActive(long handle, boolean active) throws CNativeErrorException {
            group(handle).inactive.clear();
            if (!active) {
                group(handle).inactive.addAll(group(handle).order);
            }
            return changed(handle);
        }

        /** Moves a dictionary to just after another one, or first when "to" is empty. */
        @Implementation
        public static void MoveDictionary(long handle, String from, String to) throws CNativeErrorException {
            List<String> order = group(handle).order;
            if (!order.contains(from) || !(to.isEmpty() || order.contains(to))) {
                throw new CNativeErrorException("No dictionary " + from + " or " + to + " in the group");
            }
            order.remove(from);
            order.add(to.isEmpty() ? 0 : order.indexOf(to) + 1, from);
            changed(handle);
        }

        @Implementation
        public static void MoveDictionary(long handle, int from, int to) throws CNativeErrorException {
            List<Dict> members = members(handle);
            if (from < 0 || to < 0 || from >= members.size() || to >= members.size()) {
                throw new CNativeErrorException("Group index out of 0.." + members.size());
            }
            MoveDictionary(handle, members.get(from).name, members.get(to).name);
        }

        @Implementation
        public static boolean RemoveDictionary(long handle, String name) throws CNativeErrorException {
            return RemoveDictionaries(handle, new String[]{name});
        }

        @Implementation
        public static boolean RemoveDictionaries(long handle, String[] names) throws CNativeErrorException {
            boolean removed = group(handle).order.removeAll(Arrays.asList(names));
            return removed && changed(handle);
        }

        @Implementation
        public static boolean RemoveAllDictionaries(long handle) throws CNativeErrorException {
            group(handle).order.clear();
            return changed(handle);
        }
    }

    @Implements(CDictionariesWordList.IDictionariesWordListNative.class)
    public static class WordListNative {
        @Implementation
        public static CSimpleLangPair Direction(long handle) throws CNativeErrorException {
            return new CSimpleLangPair(StubEngine.pair(engine(handle).current));
        }

        @Implementation
        public static int Count(long handle) throws CNativeErrorException {
            return engine(handle).items().size();
        }

        @Implementation
        public static boolean IsCountKnown(long handle) throws CNativeErrorException {
            engine(handle);
            return true;
        }

        @Implementation
        public static String Item(long handle, int index) throws CNativeErrorException {
            return engine(handle).item(index);
        }

        @Implementation
        public static String SearchString(long handle) throws CNativeErrorException {
            return engine(handle).search;
        }

        @Implementation
        public static boolean SetSearchString(long handle, String text) throws CNativeErrorException {
            engine(handle).search = text == null ? "" : text;
            engine(handle).selected = -1;
            return true;
        }

        @Implementation
        public static boolean SelectItem(long handle, int index) throws CNativeErrorException {
            if (index < 0 || index >= Count(handle)) {
                return false;
            }
            engine(handle).selected = index;
            return true;
        }

        @Implementation
        public static int GetSelectedIndex(long handle) throws CNativeErrorException {
            return engine(handle).selected;
        }

        @Implementation
        public static int BufferedItemCount(long handle) throws CNativeErrorException {
            return engine(handle).buffered;
        }

        @Implementation
        public static boolean SetBufferedItemCount(long handle) throws CNativeErrorException {
            return SetBufferedItemCount(handle, 30);
        }

        @Implementation
        public static boolean SetBufferedItemCount(long handle, int count) throws CNativeErrorException {
            engine(handle).buffered = count;
            return count > 0;
        }

        @Implementation
        public static int Language(long handle) throws CNativeErrorException {
            return StubEngine.pair(engine(handle).current).HeadingsLangId.Id;
        }

        @Implementation
        public static boolean IsEmpty(long handle) throws CNativeErrorException {
            return Count(handle) == 0;
        }

        @Implementation
        public static String GetSelectedWord(long handle) throws CNativeErrorException {
            return engine(handle).selected < 0 ? "" : engine(handle).item(engine(handle).selected);
        }
    }

    @Implements(CTranslator.ITranslatorNative.class)
    public static class TranslatorNative {
        @Implementation
        public static void SetCallback(long handle, ITranslationCallback callback, long dummyParam) throws CNativeErrorException {
            engine(handle).translationCallback = callback;
        }

        @Implementation
        public static void InitMorphologyEngine(long handle, String[] folders) throws CNativeErrorException {
            engine(handle).loadMorphologies(folders);
        }

        @Implementation
        public static String GetMorphologyDictionaryFileName(long handle, int languageCode) throws CNativeErrorException {
            return engine(handle).morphologyFileName(languageCode);
        }

        @Implementation
        public static void TranslateSelectedWord(long handle) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            if (engine.selected < 0) {
                throw new CNativeErrorException("No word selected in the word list");
            }
            engine.translate(engine.item(engine.selected), engine.current, "");
        }

        @Implementation
        public static boolean TranslateEditLine(long handle) throws CNativeErrorException {
            return engine(handle).translate(engine(handle).search, engine(handle).current, "") != 0;
        }

        @Implementation
        public static boolean CanTranslateEditLine(long handle) throws CNativeErrorException {
            return !engine(handle).hits(engine(handle).search, engine(handle).current, "").isEmpty();
        }

        @Implementation
        public static void TranslateTextFromWordList(long handle) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            engine.translate(engine.item(Math.max(engine.selected, 0)), engine.current, "");
        }

        @Implementation
        public static void TranslateWordFromCard(long handle, CSimpleLanguageWord word, CSimpleLangPair pair) throws CNativeErrorException {
            engine(handle).translate(word.Word, StubEngine.key(pair), "");
        }

        @Implementation
        public static boolean GetShortCard(long handle, CSimpleHistoryEntry entry, CShortCard card) throws CNativeErrorException {
            String key = StubEngine.key(entry.CardEntry.Langs);
            List<Hit> hits = engine(handle).hits(entry.CardEntry.Heading, key, entry.DictionaryName);
            if (hits.isEmpty()) {
                return false;
            }
            CShortCard found = StubEngine.shortCard(hits.get(0), StubEngine.pair(key));
            card.Name = found.Name;
            card.Languages = found.Languages;
            card.DictionaryName = found.DictionaryName;
            card.Translation = found.Translation;
            card.SoundArchive = found.SoundArchive;
            card.SoundName = found.SoundName;
            return true;
        }

        @Implementation
        public static boolean GetShortTranslations(long handle, CSimpleCardEntry[] entries, List<String> outTranslations) throws CNativeErrorException {
            boolean found = false;
            for (CSimpleCardEntry entry : entries) {
                String translation = engine(handle).shortTranslation(entry.Heading, StubEngine.key(entry.Langs), "");
                outTranslations.add(translation);
                found |= !translation.isEmpty();
            }
            return found;
        }

        @Implementation
        public static String GetShortTranslation(long handle, CSimpleHistoryEntry entry) throws CNativeErrorException {
            return engine(handle).shortTranslation(entry.CardEntry.Heading, StubEngine.key(entry.CardEntry.Langs), entry.DictionaryName);
        }

        /**
         * The heading itself, its lemmas (when it is not a heading or lemmas are always wanted),
         * headings it begins, then close spellings; the inverted direction when nothing is found.
         */
        @Implementation
        public static int GetCards(long handle, String word, CSimpleLangPair pair, ArrayList<CCardEntry> cards, CCardsParameters params) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            String key = StubEngine.key(pair);
            CLanguagePair languages = StubEngine.pair(key);
            List<Hit> hits = engine.hits(word, key, "");
            int result = hits.isEmpty() ? 0 : 1;
            if (!hits.isEmpty()) {
                cards.add(new CCardEntry(hits.get(0).entry[0], languages));
            }
            if (hits.isEmpty() || params.EnableLemmasAlways) {
                for (String lemma : engine.lemmaHeadings(word, key)) {
                    cards.add(new CCardEntry(lemma, languages));
                    result = Math.max(result, 2);
                }
            }
            if (cards.isEmpty() && params.EnablePrefixVariantsForLastWord && word != null && !word.trim().isEmpty()) {
                for (Dict dict : engine.searchable(key)) {
                    for (String heading : dict.words.tailMap(word.trim(), true).keySet()) {
                        if (!heading.regionMatches(true, 0, word.trim(), 0, word.trim().length())) {
                            break;
                        }
                        cards.add(new CCardEntry(heading, languages));
                        result = 2;
                    }
                }
            }
            if (cards.isEmpty() && params.EnableSuggestions) {
                for (String suggestion : engine.suggestions(word, key)) {
                    cards.add(new CCardEntry(suggestion, languages));
                    result = 3;
                }
            }
            if (cards.isEmpty() && params.DetectLanguageDirection) {
                CCardsParameters once = new CCardsParameters();
                once.EnableLemmasAlways = params.EnableLemmasAlways;
                once.EnablePrefixVariantsForLastWord = params.EnablePrefixVariantsForLastWord;
                once.EnableSuggestions = params.EnableSuggestions;
                once.DetectLanguageDirection = false;
                return GetCards(handle, word, new CSimpleLangPair(pair.ContentsLangId, pair.HeadingsLangId), cards, once);
            }
            return result;
        }

        /** The key names the dictionary whose abbreviations are meant; others are searched after it. */
        @Implementation
        public static String TranslateAbbreviation(long handle, String abbreviation, String key) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            List<Dict> dicts = new ArrayList<>(engine.dicts);
            Dict named = engine.dictionary(key);
            if (named != null) {
                dicts.add(0, named);
            }
            for (Dict dict : dicts) {
                String value = dict.abbreviations.get(abbreviation);
                if (value != null) {
                    return value;
                }
            }
            return "";
        }

        @Implementation
        public static boolean TranslateReference(long handle, String reference, String key) throws CNativeErrorException {
            return engine(handle).translate(reference, engine(handle).current, key) != 0;
        }

        @Implementation
        public static boolean TranslateReference(long handle, String reference, String key, CSimpleLangPair langs) throws CNativeErrorException {
            return engine(handle).translate(reference, StubEngine.key(langs), key) != 0;
        }

        @Implementation
        public static boolean TranslateCardEntry(long handle, CSimpleCardEntry entry) throws CNativeErrorException {
            return engine(handle).translate(entry.Heading, StubEngine.key(entry.Langs), "") != 0;
        }

        @Implementation
        public static boolean TranslateSuggestion(long handle, CSimpleCardEntry entry) throws CNativeErrorException {
            return TranslateCardEntry(handle, entry);
        }

        @Implementation
        public static boolean TranslateHistoryEntry(long handle, CSimpleHistoryEntry entry) throws CNativeErrorException {
            return engine(handle).translate(entry.CardEntry.Heading, StubEngine.key(entry.CardEntry.Langs), entry.DictionaryName) != 0;
        }

        @Implementation
        public static int ShowSuggest(long handle, String word, CSimpleLangPair langs) throws CNativeErrorException {
            return engine(handle).showSuggestions(word, StubEngine.key(langs));
        }

        @Implementation
        public static int ShowSuggest(long handle, String word, CSimpleLangPair langs, boolean willTranslateWord) throws CNativeErrorException {
            if (willTranslateWord && !engine(handle).hits(word, StubEngine.key(langs), "").isEmpty()) {
                return engine(handle).translate(word, StubEngine.key(langs), "");
            }
            return ShowSuggest(handle, word, langs);
        }

        @Implementation
        public static boolean CanShowSuggest(long handle, String word, CSimpleLangPair langs) throws CNativeErrorException {
            return !engine(handle).suggestions(word, StubEngine.key(langs)).isEmpty();
        }

        @Implementation
        public static int ShowSuggestEditLine(long handle) throws CNativeErrorException {
            return engine(handle).showSuggestions(engine(handle).search, engine(handle).current);
        }

        @Implementation
        public static boolean CanShowSuggestEditLine(long handle) throws CNativeErrorException {
            return !engine(handle).suggestions(engine(handle).search, engine(handle).current).isEmpty();
        }

        @Implementation
        public static String GetNoDictionariesMessage(long handle) throws CNativeErrorException {
            return "No dictionaries for " + StubEngine.pair(engine(handle).current).Name();
        }

        @Implementation
        public static String GetNoDictionariesMessage(long handle, CSimpleLangPair langs) throws CNativeErrorException {
            return "No dictionaries for " + langs.ToCLanguagePair().Name();
        }

        /** Turns the current direction round when the typed text is found only in the inverted one. */
        @Implementation
        public static boolean SetBestDirectionForEditLine(long handle) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            String inverted = StubEngine.inverted(engine.current);
            if (engine.members(engine.groups.get(inverted)).isEmpty() || engine.finds(engine.current)
                    || !engine.finds(inverted)) {
                return false;
            }
            engine.setCurrent(inverted);
            return true;
        }

        @Implementation
        public static boolean HasParadigms(long handle, String word, int langId) throws CNativeErrorException {
            return engine(handle).paradigms(word, langId, new ArrayList<>(), new ArrayList<>());
        }

        /** The first list gets the HTML tables and the second their titles (see ENGINE-FORMAT.md). */
        @Implementation
        public static boolean GetParadigmsAsHtml(long handle, String word, int langId, List<String> paradigmTitles, List<String> paradigmDivs) throws CNativeErrorException {
            return engine(handle).paradigms(word, langId, paradigmTitles, paradigmDivs);
        }

        @Implementation
        public static void GetSuggestResults(long handle, String word, CSimpleLangPair langs, List<String> outResults) throws CNativeErrorException {
            outResults.addAll(engine(handle).suggestions(word, StubEngine.key(langs)));
        }

        /**
         * Short cards of the heading (else of its lemmas when lemmas are always wanted); the
         * lemmas, or close spellings when nothing was found, as variants.
         */
        @Implementation
        public static CMinicard GetMinicard(long handle, CSimpleHistoryEntry entry, CMinicardParameters params) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            String word = entry.CardEntry.Heading;
            String key = StubEngine.key(entry.CardEntry.Langs);
            CCardsParameters cards = params.CardsParameters;
            if (cards.DetectLanguageDirection && engine.hits(word, key, "").isEmpty() && engine.lemmaHeadings(word, key).isEmpty()
                    && !engine.hits(word, StubEngine.inverted(key), "").isEmpty()) {
                key = StubEngine.inverted(key);
            }
            CLanguagePair pair = StubEngine.pair(key);
            List<Hit> hits = engine.hits(word, key, entry.DictionaryName);
            List<String> lemmas = engine.lemmaHeadings(word, key);
            List<CShortCard> translations = new ArrayList<>();
            List<CCardEntry> variants = new ArrayList<>();
            for (Hit hit : hits) {
                translations.add(StubEngine.shortCard(hit, pair));
            }
            for (String lemma : lemmas) {
                if (hits.isEmpty() && cards.EnableLemmasAlways) {
                    for (Hit hit : engine.hits(lemma, key, entry.DictionaryName)) {
                        translations.add(StubEngine.shortCard(hit, pair));
                    }
                } else {
                    variants.add(new CCardEntry(lemma, pair));
                }
            }
            if (translations.isEmpty() && variants.isEmpty() && (cards.EnableSuggestions || params.TranslateSuggestions)) {
                for (String suggestion : engine.suggestions(word, key)) {
                    variants.add(new CCardEntry(suggestion, pair));
                }
            }
            String heading = hits.isEmpty() ? word : hits.get(0).entry[0];
            return new CMinicard(new CCardEntry(heading, pair), translations.toArray(new CShortCard[0]), variants.toArray(new CCardEntry[0]));
        }

        /** The last argument is the text shown when there is no translation. */
        @Implementation
        public static String GetMinicardAsHtml(long handle, CSimpleHistoryEntry entry, CMinicardParameters params, String scriptRoot) throws CNativeErrorException {
            CMinicard minicard = GetMinicard(handle, entry, params);
            StringBuilder html = new StringBuilder("<html><body><div class=\"minicard\">");
            for (CShortCard card : minicard.GetTranslations()) {
                html.append("<p><b>").append(StubEngine.escape(card.Name)).append("</b> ")
                        .append(StubEngine.escape(card.Translation)).append(" <i>")
                        .append(StubEngine.escape(card.DictionaryName)).append("</i></p>");
            }
            if (minicard.GetTranslations().length == 0) {
                html.append("<p class=\"not-found\">").append(StubEngine.escape(scriptRoot == null ? "" : scriptRoot)).append("</p>");
            }
            return html.append("</div></body></html>").toString();
        }
    }

    @Implements(CCardDocument.ICardDocumentNative.class)
    public static class CardDocumentNative {
        @Implementation
        public static void SetParameters(long handle, String name, CSimpleLangPair direction, boolean isFullView, String dictionaryName) throws CNativeErrorException {
            Card card = card(handle);
            card.name = name;
            card.pair = direction.ToCLanguagePair();
            card.dictionaryName = dictionaryName;
            card.hits.clear();
        }

        /** Finds the heading, else its first lemma that is a heading, in the direction's dictionaries. */
        @Implementation
        public static boolean Update(long handle) throws CNativeErrorException {
            Card card = card(handle);
            if (card.name == null || card.name.trim().isEmpty() || card.pair == null) {
                return false;
            }
            String key = StubEngine.key(new CSimpleLangPair(card.pair));
            card.hits = card.engine.hits(card.name, key, card.dictionaryName);
            List<String> lemmas = card.hits.isEmpty() ? card.engine.lemmaHeadings(card.name, key) : new ArrayList<>();
            if (!lemmas.isEmpty()) {
                card.hits = card.engine.hits(lemmas.get(0), key, card.dictionaryName);
            }
            card.selected = 0;
            return true;
        }

        @Implementation
        public static int DictionaryCount(long handle) throws CNativeErrorException {
            return card(handle).hits.size();
        }

        @Implementation
        public static void SelectDictionary(long handle, int index) throws CNativeErrorException {
            if (index < 0 || index >= card(handle).hits.size()) {
                throw new CNativeErrorException("Card dictionary index " + index + " out of 0.." + card(handle).hits.size());
            }
            card(handle).selected = index;
        }

        static Hit selected(long handle) throws CNativeErrorException {
            Card card = card(handle);
            if (card.selected >= card.hits.size()) {
                throw new CNativeErrorException("The card has no articles");
            }
            return card.hits.get(card.selected);
        }

        @Implementation
        public static String ActiveDictionaryName(long handle) throws CNativeErrorException {
            return selected(handle).dict.name;
        }

        @Implementation
        public static long GetActiveDictionary(long handle) throws CNativeErrorException {
            return selected(handle).dict.handle;
        }

        @Implementation
        public static String GetArticleAsHtml(long handle, boolean withHeading, boolean withOptionalData) throws CNativeErrorException {
            return card(handle).engine.article(selected(handle), withHeading, withOptionalData);
        }

        @Implementation
        public static boolean HasOptionalData(long handle) throws CNativeErrorException {
            return selected(handle).entry[2].contains("((");
        }
    }

    @Implements(CHistory.IHistoryNative.class)
    public static class HistoryNative {
        @Implementation
        public static void Append(long handle, CSimpleHistoryEntry entry) throws CNativeErrorException {
            engine(handle).appendHistory(StubEngine.key(entry.CardEntry.Langs), entry.CardEntry.Heading, entry.DictionaryName);
        }

        @Implementation
        public static void DeleteDirection(long handle, CSimpleLangPair pair) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            engine.history.remove(StubEngine.key(pair));
            if (engine.historyCallback != null) {
                engine.historyCallback.OnHistoryChanged();
            }
        }

        @Implementation
        public static void GetLastEntriesForDirection(long handle, CSimpleLangPair pair, List<CHistoryEntry> out) throws CNativeErrorException {
            List<String[]> entries = engine(handle).history.get(StubEngine.key(pair));
            if (entries != null) {
                out.addAll(StubEngine.historyEntries(entries, pair.ToCLanguagePair()));
            }
        }

        @Implementation
        public static void SetCallback(long handle, IHistory.Callback callback) throws CNativeErrorException {
            engine(handle).historyCallback = callback;
        }
    }

    @Implements(CSoundEngine.ISoundEngineNative.class)
    public static class SoundEngineNative {
        @Implementation
        public static void SetSoundPathes(long handle, String[] paths) throws CNativeErrorException {
            engine(handle).soundPaths = paths.clone();
            engine(handle).openArchives.clear();
        }

        @Implementation
        public static boolean HasSoundArchive(long handle, String archive) throws CNativeErrorException {
            return engine(handle).soundArchive(archive) != null;
        }

        @Implementation
        public static boolean OpenSoundArchive(long handle, String archive) throws CNativeErrorException {
            return engine(handle).openSoundArchive(archive);
        }

        @Implementation
        public static boolean HasSound(long handle, String soundName, String archive) throws CNativeErrorException {
            return engine(handle).hasSound(soundName, archive);
        }

        /** Decodes nothing: the entry is only looked up, and remembered as played. */
        @Implementation
        public static void Play(long handle, String soundName, String archive) throws CNativeErrorException {
            if (!engine(handle).hasSound(soundName, archive)) {
                throw new CNativeErrorException("No sound " + soundName + " in archive " + archive);
            }
            StubEngine.lastPlayed = archive + "/" + soundName;
        }
    }

    /** Free dictionaries are licensed, paid ones are not; serial numbers are never activated. */
    @Implements(CLicenseManager.ILicenseManagerNative.class)
    public static class LicenseManagerNative {
        @Implementation
        public static void RunLicenseManager(long handle) throws CNativeErrorException {
            engine(handle).licenseManagerRuns = true;
        }

        @Implementation
        public static long ParseSerialNumber(long handle, String serialNumber) throws CNativeErrorException {
            engine(handle);
            String number = serialNumber == null ? "" : serialNumber.trim().toUpperCase();
            return number.matches("[A-Z0-9]{4}(-[A-Z0-9]{4}){3}") ? StubEngine.put(new StubEngine.Serial(number)) : 0;
        }

        @Implementation
        public static boolean IsSerialNumberActivated(long handle, long serialNumber) throws CNativeErrorException {
            engine(handle);
            StubEngine.get(serialNumber, StubEngine.Serial.class);
            return false;
        }

        @Implementation
        public static String CreateActivationRequest(long handle, long serialNumber) throws CNativeErrorException {
            engine(handle);
            String number = StubEngine.get(serialNumber, StubEngine.Serial.class).number;
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><Activate><SerialNumber>" + StubEngine.escape(number) + "</SerialNumber></Activate></soap:Body></soap:Envelope>";
        }

        @Implementation
        public static void ParseActivationSoapResponse(long handle, long serialNumber, String response) throws CNativeErrorException {
            engine(handle);
            throw new CNativeErrorException("Activation of " + StubEngine.get(serialNumber, StubEngine.Serial.class).number + " refused");
        }

        @Implementation
        public static boolean HasLicenseForDictionaries(long handle, String[] names) throws CNativeErrorException {
            StubEngine engine = engine(handle);
            if (!engine.licenseManagerRuns) {
                throw new CNativeErrorException("The licence manager is not running");
            }
            for (String name : names) {
                Dict dict = engine.dictionary(name);
                if (dict == null || dict.paid) {
                    return false;
                }
            }
            return true;
        }
    }
}
