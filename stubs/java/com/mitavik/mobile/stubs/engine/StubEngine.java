package com.mitavik.mobile.stubs.engine;

import android.net.Uri;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesManager;
import com.mitavik.mobile.android.lingvo.engine.IHistory;
import com.mitavik.mobile.android.lingvo.engine.ITranslationCallback;
import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.android.lingvo.engine.internal.CNativeErrorException;
import com.mitavik.mobile.android.lingvo.engine.internal.CSimpleLangPair;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the native dictionary engine library (see stubs/ENGINE-FORMAT.md): the state of
 * one engine over plain UTF-8 dictionary, morphology and sound files, reached by handles.
 */
public final class StubEngine {

    /** Objects the Java side releases when its face is collected. */
    interface Transient {
    }

    private static final Map<Long, Object> objects = new HashMap<>();
    private static long nextHandle = 1;

    static synchronized long put(Object object) {
        objects.put(nextHandle, object);
        return nextHandle++;
    }

    static synchronized <T> T get(long handle, Class<T> type) throws CNativeErrorException {
        Object object = objects.get(handle);
        if (!type.isInstance(object)) {
            throw new CNativeErrorException("Invalid " + type.getSimpleName() + " handle " + handle);
        }
        return type.cast(object);
    }

    static synchronized void release(long handle) {
        if (objects.get(handle) instanceof Transient) {
            objects.remove(handle);
        }
    }

    static final class Dict {
        String name, path, annotation = "", sound = "";
        int from, to;
        boolean paid;
        long handle;
        StubEngine engine;
        /** Heading -> {heading, short translation, article, sound entry}. */
        final TreeMap<String, String[]> words = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> abbreviations = new HashMap<>();

        String key() {
            return from + "-" + to;
        }
    }

    static final class Group {
        final int from, to;
        final List<String> order = new ArrayList<>();
        final Set<String> inactive = new TreeSet<>();
        boolean enabled = true;
        long handle;
        final StubEngine engine;

        Group(StubEngine engine, int from, int to) {
            this.engine = engine;
            this.from = from;
            this.to = to;
        }
    }

    static final class State implements Transient {
        final Dict dict;

        State(Dict dict) {
            this.dict = dict;
        }
    }

    static final class Statistics implements Transient {
        final int count, active;

        Statistics(int count, int active) {
            this.count = count;
            this.active = active;
        }
    }

    static final class Serial implements Transient {
        final String number;

        Serial(String number) {
            this.number = number;
        }
    }

    static final class Morph {
        String name;
        int lang;
        final Properties titles = new Properties();
        /** {lemma, part of speech, "label=form;label=form..."} */
        final List<String[]> paradigms = new ArrayList<>();
    }

    static final class Hit {
        final Dict dict;
        final String[] entry;

        Hit(Dict dict, String[] entry) {
            this.dict = dict;
            this.entry = entry;
        }
    }

    static final class Card implements Transient {
        final StubEngine engine;
        String name, dictionaryName;
        CLanguagePair pair;
        List<Hit> hits = new ArrayList<>();
        int selected;

        Card(StubEngine engine) {
            this.engine = engine;
        }
    }

    final String root;
    final List<Dict> dicts = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Morph> morphs = new HashMap<>();
    final Map<String, List<String[]>> history = new HashMap<>();
    final Map<String, Set<String>> openArchives = new HashMap<>();
    String current = "0-0";
    String search = "";
    int selected = -1;
    int buffered = 30;
    String[] soundPaths = new String[0];
    static volatile String lastPlayed;
    boolean licenseManagerRuns;
    IDictionariesManager.Callback dictionariesCallback;
    IHistory.Callback historyCallback;
    ITranslationCallback translationCallback;

    /** The last sound entry played, as archive/entry: what the speaker would have said. */
    public static String lastPlayed() {
        return lastPlayed;
    }

    StubEngine(String root) {
        this.root = root;
    }

    static String key(CSimpleLangPair pair) {
        return pair.HeadingsLangId + "-" + pair.ContentsLangId;
    }

    static CLanguagePair pair(String key) {
        String[] ids = key.split("-");
        return new CLanguagePair(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
    }

    static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    static File[] files(String folder, String extension) {
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(extension));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    // Dictionaries and groups

    void loadDictionaries(String[] folders) throws CNativeErrorException {
        dicts.clear();
        for (String folder : folders) {
            for (File file : files(folder, ".dict")) {
                Dict dict = parseDictionary(file);
                if (dictionary(dict.name) == null) {
                    dict.engine = this;
                    dict.handle = put(dict);
                    dicts.add(dict);
                }
            }
        }
        for (Dict dict : dicts) {
            Group group = group(dict.key(), true);
            if (!group.order.contains(dict.name)) {
                group.order.add(dict.name);
            }
        }
        if (members(groups.get(current)).isEmpty()) {
            for (Map.Entry<String, Group> entry : groups.entrySet()) {
                if (!members(entry.getValue()).isEmpty()) {
                    current = entry.getKey();
                    break;
                }
            }
        }
        if (dictionariesCallback != null) {
            dictionariesCallback.OnDictionariesChanged();
        }
    }

    static Dict parseDictionary(File file) throws CNativeErrorException {
        Dict dict = new Dict();
        dict.path = file.getPath();
        try {
            for (String line : lines(file)) {
                if (line.startsWith("#")) {
                    String[] header = line.substring(1).split("=", 2);
                    String value = header.length > 1 ? header[1].trim() : "";
                    switch (header[0].trim()) {
                        case "name": dict.name = value; break;
                        case "from": dict.from = Integer.parseInt(value); break;
                        case "to": dict.to = Integer.parseInt(value); break;
                        case "paid": dict.paid = Boolean.parseBoolean(value); break;
                        case "sound": dict.sound = value; break;
                        case "annotation": dict.annotation = value; break;
                        case "abbr":
                            String[] abbreviation = value.split("=", 2);
                            dict.abbreviations.put(abbreviation[0].trim(), abbreviation[1].trim());
                            break;
                        default: break;
                    }
                } else if (!line.trim().isEmpty()) {
                    String[] entry = Arrays.copyOf(line.split("\t"), 4);
                    for (int i = 0; i < entry.length; i++) {
                        entry[i] = entry[i] == null ? "" : entry[i].trim();
                    }
                    dict.words.put(entry[0], entry);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new CNativeErrorException("Bad dictionary file " + file + ": " + e);
        }
        if (dict.name == null || dict.from == 0 || dict.to == 0) {
            throw new CNativeErrorException("Dictionary file " + file + " has no name or languages");
        }
        return dict;
    }

    Dict dictionary(String name) {
        for (Dict dict : dicts) {
            if (dict.name.equals(name)) {
                return dict;
            }
        }
        return null;
    }

    Group group(String key, boolean create) {
        Group group = groups.get(key);
        if (group == null && create) {
            CLanguagePair pair = pair(key);
            group = new Group(this, pair.HeadingsLangId.Id, pair.ContentsLangId.Id);
            group.handle = put(group);
            groups.put(key, group);
        }
        return group;
    }

    /** Loaded dictionaries of a group, in the group's order. */
    List<Dict> members(Group group) {
        List<Dict> members = new ArrayList<>();
        if (group != null) {
            for (String name : group.order) {
                Dict dict = dictionary(name);
                if (dict != null && dict.key().equals(group.from + "-" + group.to)) {
                    members.add(dict);
                }
            }
        }
        return members;
    }

    /** Dictionaries a lookup in this direction reads: active, present and licensed. */
    List<Dict> searchable(String key) {
        Group group = groups.get(key);
        List<Dict> result = new ArrayList<>();
        if (group == null || !group.enabled) {
            return result;
        }
        for (Dict dict : members(group)) {
            if (!group.inactive.contains(dict.name) && !dict.paid && new File(dict.path).exists()) {
                result.add(dict);
            }
        }
        return result;
    }

    void groupChanged() {
        if (dictionariesCallback != null) {
            dictionariesCallback.OnGroupChanged();
        }
    }

    void setCurrent(String key) throws CNativeErrorException {
        if (members(groups.get(key)).isEmpty()) {
            throw new CNativeErrorException("No dictionaries for direction " + key);
        }
        if (!key.equals(current)) {
            current = key;
            selected = -1;
            if (dictionariesCallback != null) {
                dictionariesCallback.OnCurrentLanguagePairChanged();
            }
        }
    }

    void deleteDictionaries(String[] names) {
        for (String name : names) {
            Dict dict = dictionary(name);
            if (dict != null) {
                new File(dict.path).delete();
                dicts.remove(dict);
            }
        }
        if (dictionariesCallback != null) {
            dictionariesCallback.OnDictionariesChanged();
        }
    }

    // Word list

    List<String> items() {
        return items(current);
    }

    /** Whether the typed text finds headings or lemmas in the direction. */
    boolean finds(String key) {
        return !search.trim().isEmpty() && (!items(key).isEmpty() || !lemmaHeadings(search, key).isEmpty());
    }

    List<String> items(String key) {
        TreeSet<String> headings = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Dict dict : searchable(key)) {
            for (String heading : dict.words.tailMap(search, true).keySet()) {
                if (!heading.regionMatches(true, 0, search, 0, search.length())) {
                    break;
                }
                headings.add(heading);
            }
        }
        return new ArrayList<>(headings);
    }

    String item(int index) throws CNativeErrorException {
        List<String> items = items();
        if (index < 0 || index >= items.size()) {
            throw new CNativeErrorException("Word list index " + index + " out of 0.." + items.size());
        }
        return items.get(index);
    }

    // Lookups

    List<Hit> hits(String word, String key, String dictionaryName) {
        List<Hit> hits = new ArrayList<>();
        List<Dict> searchable = searchable(key);
        boolean oneDictionary = false;
        for (Dict dict : searchable) {
            oneDictionary |= dict.name.equals(dictionaryName);
        }
        for (Dict dict : searchable) {
            String[] entry = word == null ? null : dict.words.get(word.trim());
            if (entry != null && (!oneDictionary || dict.name.equals(dictionaryName))) {
                hits.add(new Hit(dict, entry));
            }
        }
        return hits;
    }

    /** Lemmas of a word form in the morphology of its language, the form itself excluded. */
    List<String> lemmas(String word, int lang) {
        Set<String> lemmas = new LinkedHashSet<>();
        Morph morph = morphs.get(lang);
        if (morph != null && word != null) {
            for (String[] paradigm : morph.paradigms) {
                for (String form : paradigm[2].split(";")) {
                    if (form.substring(form.indexOf('=') + 1).trim().equalsIgnoreCase(word.trim())
                            && !paradigm[0].equalsIgnoreCase(word.trim())) {
                        lemmas.add(paradigm[0]);
                    }
                }
            }
        }
        return new ArrayList<>(lemmas);
    }

    /** Lemmas that are headings in this direction. */
    List<String> lemmaHeadings(String word, String key) {
        List<String> headings = new ArrayList<>();
        for (String lemma : lemmas(word, pair(key).HeadingsLangId.Id)) {
            if (!hits(lemma, key, "").isEmpty()) {
                headings.add(lemma);
            }
        }
        return headings;
    }

    /** Headings spelt close to the word: at most one edit for short words, two for longer. */
    List<String> suggestions(String word, String key) {
        TreeMap<Integer, TreeSet<String>> byDistance = new TreeMap<>();
        String text = word == null ? "" : word.trim().toLowerCase();
        int limit = text.length() <= 4 ? 1 : 2;
        for (Dict dict : searchable(key)) {
            for (String heading : dict.words.keySet()) {
                int distance = distance(text, heading.toLowerCase());
                if (distance > 0 && distance <= limit) {
                    byDistance.computeIfAbsent(distance, d -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).add(heading);
                }
            }
        }
        List<String> result = new ArrayList<>();
        for (TreeSet<String> headings : byDistance.values()) {
            result.addAll(headings);
        }
        return result.subList(0, Math.min(10, result.size()));
    }

    /** Edit distance with transpositions of neighbours counted as one edit. */
    static int distance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            for (int j = 0; j <= b.length(); j++) {
                if (i == 0 || j == 0) {
                    d[i][j] = i + j;
                    continue;
                }
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }

    /** Short translation of the word, else of its first lemma; empty when neither is found. */
    String shortTranslation(String word, String key, String dictionaryName) {
        List<Hit> hits = hits(word, key, dictionaryName);
        List<String> lemmas = hits.isEmpty() ? lemmaHeadings(word, key) : Collections.<String>emptyList();
        if (!lemmas.isEmpty()) {
            hits = hits(lemmas.get(0), key, dictionaryName);
        }
        return hits.isEmpty() ? "" : hits.get(0).entry[1];
    }

    static CShortCard shortCard(Hit hit, CLanguagePair pair) {
        CShortCard card = new CShortCard();
        card.Name = hit.entry[0];
        card.Languages = pair;
        card.DictionaryName = hit.dict.name;
        card.Translation = hit.entry[1];
        boolean hasSound = !hit.entry[3].isEmpty() && !hit.dict.sound.isEmpty();
        card.SoundArchive = hasSound ? hit.dict.sound : "";
        card.SoundName = hasSound ? hit.entry[3] : "";
        return card;
    }

    /**
     * Sends the outcome of a translate request to the translation callback: the card of the
     * heading, else its lemmas, else close spellings. Returns the TTranslationResult ordinal.
     */
    int translate(String word, String key, String dictionaryName) {
        CLanguagePair pair = pair(key);
        List<Hit> hits = hits(word, key, dictionaryName);
        if (!hits.isEmpty()) {
            String name = dictionaryName != null && hits.get(0).dict.name.equals(dictionaryName) ? dictionaryName : "";
            if (translationCallback != null) {
                translationCallback.OnCardFound(hits.get(0).entry[0], pair, name);
            }
            return 1;
        }
        ArrayList<CCardEntry> cards = new ArrayList<>();
        for (String lemma : lemmaHeadings(word, key)) {
            cards.add(new CCardEntry(lemma, pair));
        }
        if (!cards.isEmpty()) {
            if (translationCallback != null) {
                translationCallback.OnTranslationsFound(word, pair, cards);
            }
            return 2;
        }
        return showSuggestions(word, key);
    }

    int showSuggestions(String word, String key) {
        ArrayList<String> suggestions = new ArrayList<>(suggestions(word, key));
        if (suggestions.isEmpty()) {
            return 0;
        }
        if (translationCallback != null) {
            translationCallback.OnSuggestionsFound(word, pair(key), suggestions);
        }
        return 3;
    }

    static String inverted(String key) {
        String[] ids = key.split("-");
        return ids[1] + "-" + ids[0];
    }

    // HTML

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final Pattern MARKUP = Pattern.compile("\\[\\[(.+?)]]|\\{(.+?)}|\\(\\((.+?)\\)\\)");

    String article(Hit hit, boolean withHeading, boolean withOptionalData) {
        StringBuilder html = new StringBuilder("<div class=\"article\">");
        if (withHeading) {
            html.append("<h2 class=\"heading\">").append(escape(hit.entry[0])).append("</h2>");
        }
        if (!hit.entry[3].isEmpty() && !hit.dict.sound.isEmpty()) {
            Uri sound = new Uri.Builder().scheme("lingvo").authority("sound")
                    .appendPath(hit.dict.sound).appendPath(hit.entry[3]).build();
            html.append("<a class=\"sound\" href=\"").append(escape(sound.toString())).append("\">&#9654;</a>");
        }
        html.append("<ol>");
        String pairName = pair(hit.dict.key()).ShortName();
        for (String meaning : hit.entry[2].split(";")) {
            Matcher matcher = MARKUP.matcher(escape(meaning.trim()));
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                String replacement;
                if (matcher.group(1) != null) {
                    Uri reference = new Uri.Builder().scheme("lingvo").authority("reference").appendPath(pairName)
                            .appendPath(matcher.group(1)).fragment(hit.dict.name).build();
                    replacement = "<a class=\"reference\" href=\"" + escape(reference.toString()) + "\">" + matcher.group(1) + "</a>";
                } else if (matcher.group(2) != null) {
                    replacement = "<span class=\"abbreviation\">" + matcher.group(2) + "</span>";
                } else {
                    replacement = withOptionalData ? "<span class=\"optional\">" + matcher.group(3) + "</span>" : "";
                }
                matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(text);
            html.append("<li>").append(text).append("</li>");
        }
        return html.append("</ol></div>").toString();
    }

    // Morphology

    void loadMorphologies(String[] folders) throws CNativeErrorException {
        morphs.clear();
        for (String folder : folders) {
            for (File model : files(folder, ".amm")) {
                Morph morph = new Morph();
                String base = model.getPath().substring(0, model.getPath().length() - 4);
                morph.name = new File(base).getName();
                try (Reader reader = Files.newBufferedReader(model.toPath(), StandardCharsets.UTF_8)) {
                    morph.titles.load(reader);
                    morph.lang = Integer.parseInt(morph.titles.getProperty("lang", "0").trim());
                    for (String line : lines(new File(base + ".amd"))) {
                        String[] paradigm = line.split("\t");
                        if (paradigm.length == 3) {
                            morph.paradigms.add(paradigm);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    throw new CNativeErrorException("Bad morphology " + base + ": " + e);
                }
                morphs.put(morph.lang, morph);
            }
        }
    }

    String morphologyFileName(int lang) {
        Morph morph = morphs.get(lang);
        return morph != null ? morph.name : new LANGID(lang).ShortName() + "Morphology";
    }

    /** Fills the paradigm tables and their titles ("verb go") of the word's lemmas. */
    boolean paradigms(String word, int lang, List<String> divs, List<String> titles) {
        Morph morph = morphs.get(lang);
        if (morph == null) {
            return false;
        }
        List<String> lemmas = lemmas(word, lang);
        lemmas.add(0, word.trim());
        for (String[] paradigm : morph.paradigms) {
            boolean matches = false;
            for (String lemma : lemmas) {
                matches |= paradigm[0].equalsIgnoreCase(lemma);
            }
            if (!matches) {
                continue;
            }
            StringBuilder table = new StringBuilder("<div class=\"paradigm\"><table>");
            for (String form : paradigm[2].split(";")) {
                String[] labelAndForm = form.split("=", 2);
                table.append("<tr><td class=\"label\">").append(escape(labelAndForm[0].trim()))
                        .append("</td><td class=\"form\">").append(escape(labelAndForm[1].trim())).append("</td></tr>");
            }
            divs.add(table.append("</table></div>").toString());
            titles.add(morph.titles.getProperty(paradigm[1], paradigm[1]) + " " + paradigm[0]);
        }
        return !titles.isEmpty();
    }

    // History and configuration

    void appendHistory(String key, String text, String dictionaryName) {
        List<String[]> entries = history.computeIfAbsent(key, k -> new ArrayList<>());
        entries.removeIf(entry -> entry[0].equalsIgnoreCase(text));
        entries.add(0, new String[]{text, dictionaryName == null ? "" : dictionaryName});
        if (historyCallback != null) {
            historyCallback.OnHistoryChanged();
        }
    }

    File configurationFile() {
        return new File(root, "EngineConfiguration.txt");
    }

    void loadConfiguration() throws CNativeErrorException {
        File file = configurationFile();
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new CNativeErrorException("Configuration not read: " + e);
        }
        current = properties.getProperty("current", current);
        for (String name : properties.stringPropertyNames()) {
            String[] parts = name.split("\\.");
            String value = properties.getProperty(name);
            if (parts[0].equals("group")) {
                Group group = group(parts[1], true);
                if (parts[2].equals("order")) {
                    group.order.addAll(split(value, "\\|"));
                } else if (parts[2].equals("inactive")) {
                    group.inactive.addAll(split(value, "\\|"));
                } else {
                    group.enabled = Boolean.parseBoolean(value);
                }
            } else if (parts[0].equals("history")) {
                List<String[]> entries = new ArrayList<>();
                for (String line : split(value, "\n")) {
                    entries.add(Arrays.copyOf(line.split("\t", 2), 2));
                }
                history.put(parts[1], entries);
            }
        }
    }

    static List<String> split(String value, String separator) {
        return value.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(value.split(separator));
    }

    void saveConfiguration() throws CNativeErrorException {
        Properties properties = new Properties();
        properties.setProperty("current", current);
        for (Map.Entry<String, Group> entry : groups.entrySet()) {
            properties.setProperty("group." + entry.getKey() + ".order", String.join("|", entry.getValue().order));
            properties.setProperty("group." + entry.getKey() + ".inactive", String.join("|", entry.getValue().inactive));
            properties.setProperty("group." + entry.getKey() + ".enabled", Boolean.toString(entry.getValue().enabled));
        }
        for (Map.Entry<String, List<String[]>> entry : history.entrySet()) {
            List<String> lines = new ArrayList<>();
            for (String[] item : entry.getValue()) {
                lines.add(item[0] + "\t" + item[1]);
            }
            properties.setProperty("history." + entry.getKey(), String.join("\n", lines));
        }
        try (Writer writer = Files.newBufferedWriter(configurationFile().toPath(), StandardCharsets.UTF_8)) {
            properties.store(writer, "Engine configuration");
        } catch (IOException e) {
            throw new CNativeErrorException("Configuration not saved: " + e);
        }
    }

    // Sound

    /** Looks in the sound folders, then in the root folder, where bundled files are deployed. */
    File soundArchive(String archive) {
        List<String> folders = new ArrayList<>(Arrays.asList(soundPaths));
        folders.add(root);
        for (String path : folders) {
            File file = new File(path, archive + ".lsa");
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    boolean openSoundArchive(String archive) {
        File file = soundArchive(archive);
        if (file == null) {
            return false;
        }
        try {
            List<String> lines = lines(file);
            if (lines.isEmpty() || !lines.get(0).trim().equals("#sound-archive")) {
                return false;
            }
            Set<String> entries = new TreeSet<>();
            for (String line : lines.subList(1, lines.size())) {
                if (!line.trim().isEmpty()) {
                    entries.add(line.split("\t")[0].trim());
                }
            }
            openArchives.put(archive, entries);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    boolean hasSound(String soundName, String archive) {
        if (!openArchives.containsKey(archive) && !openSoundArchive(archive)) {
            return false;
        }
        return openArchives.get(archive).contains(soundName);
    }

    static List<CHistoryEntry> historyEntries(List<String[]> entries, CLanguagePair pair) {
        List<CHistoryEntry> result = new ArrayList<>();
        for (String[] entry : entries) {
            result.add(new CHistoryEntry(entry[0], pair, entry[1]));
        }
        return result;
    }
}
