/*
 * Wraps one lazily created native dictionary engine behind a singleton. tryToLoad copies bundled
 * assets, initializes the native holder, license manager, sound, morphology, configuration and
 * dictionaries, and only then publishes the engine in loadedEngine. Most public methods lock on
 * the Engine instance and forward to loadedEngine, converting TranslationDirection, Language and
 * request objects into engine pairs and entries and back into lists. Folder observers reload
 * dictionaries or morphologies after a short delay, or refresh sound file states, while dictionary
 * and history observers schedule a delayed configuration save.
 */
package com.mitavik.mobile.lingvo.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.FileObserver;
import android.os.Looper;
import android.text.TextUtils;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.android.lingvo.engine.CCardParameters;
import com.mitavik.mobile.android.lingvo.engine.CCardsParameters;
import com.mitavik.mobile.android.lingvo.engine.CEngineHolder;
import com.mitavik.mobile.android.lingvo.engine.CEngineLocalization;
import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesGroup;
import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.android.lingvo.engine.IDictionaryState;
import com.mitavik.mobile.android.lingvo.engine.IEngineErrorsHandler;
import com.mitavik.mobile.android.lingvo.engine.ILicenseManager;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.android.lingvo.engine.ISerialNumber;
import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.MorphologySupport;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.tools.data.StreamCopy;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.translation.TranslatedTextFormatter;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class Engine {

    /**
     * Buckets used only by arrangeInflectedForms to reorder paradigm lines; definePartOfSpeech
     * picks the bucket from the language's noun and verb prefixes.
     */
    public enum PartOfSpeech {NOUN, VERB, OTHER}

    /**
     * Created on first getInstance call and never reset, so every caller shares one engine wrapper
     * and its observers.
     */
    public static Engine instance;
    /**
     * Registered in initialize, so any group change, dictionary installation or direction switch
     * leads to a configuration save, batched through the 2000 ms delay in saveConfiguration.
     */
    public final DictionaryObserver dictionaryObserver = new DictionaryObserver() {

        @Override
        public void onGroupChange() {
            saveConfiguration();
        }

        @Override
        public void onInstallation() {
            saveConfiguration();
        }

        @Override
        public void onTranslationDirectionChange() {
            saveConfiguration();
        }
    };
    /**
     * Holds the registered observers and the native callback objects that tryToLoad attaches to
     * the dictionaries, translator and history once loading succeeds.
     */
    public final EngineEventDispatcher engineEventDispatcher = new EngineEventDispatcher();
    /**
     * Scheduled by the dictionary folder observer through handleFileChange; it reloads the
     * engine's dictionary list first, then refreshes the product repository's dictionary file
     * states.
     */
    public final Runnable handlingDictionaryChange = new Runnable() {
        @Override
        public void run() {
            reloadDictionaries();
            ProductRepository.getInstance().updateFileStates(ResourceType.DICTIONARY);
        }
    };
    /**
     * Morphology counterpart of handlingDictionaryChange, run after changes in the morphology
     * folder.
     */
    public final Runnable handlingMorphologyChange = new Runnable() {
        @Override
        public void run() {
            reloadMorphologies();
            ProductRepository.getInstance().updateFileStates(ResourceType.MORPHOLOGY);
        }
    };
    /**
     * Registered in initialize so that every history change also goes through the delayed
     * configuration save.
     */
    public final HistoryObserver historyObserver = new HistoryObserver() {
        @Override
        public void onChange() {
            saveConfiguration();
        }
    };
    /**
     * Card lookup options used only by findLemmas; the constructor switches all four options off.
     */
    public final CCardsParameters lemmatisationParameters = new CCardsParameters();
    /**
     * Holds the same monitor as the other engine calls so the save cannot overlap a translation or
     * reload. Any exception, including one from a null loadedEngine, is reported as non-fatal
     * instead of escaping to the executor.
     */
    public final Runnable savingConfiguration = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (Engine.this) {
                    loadedEngine.SaveConfiguration();
                }
            } catch (Exception e) {
                CrashlyticsInteractor.getInstance().reportNonFatalException(e);
            }
        }
    };
    /**
     * Stays null until tryToLoad has finished every loading step, so a non-null value means a
     * fully loaded engine; volatile lets isInitialized and the reload methods read it without the
     * lock.
     */
    public volatile ILingvoEngine loadedEngine;
    /**
     * Each of the three folder observers stays null when its folder cannot be resolved in the
     * constructor; startObservingFiles skips the null ones.
     */
    public FileObserver dictionaryFileObserver;
    public FileObserver morphologyFileObserver;
    public FileObserver soundFileObserver;

    /**
     * Synchronized so concurrent first calls cannot create two instances; it only constructs the
     * wrapper and does not load the native engine.
     */
    public static synchronized Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
        }

        return instance;
    }

    /**
     * Blocks until the engine is loaded, or throws EngineException. Because tryToLoad rejects the
     * main thread, this must be called from a background thread.
     */
    public static Engine getLoadedInstance() throws EngineException {
        getInstance().tryToLoad();
        return instance;
    }

    public Engine() {
        // With suggestions, prefix variants, forced lemmas and direction detection all off,
        // findLemmas gets plain lemma cards for the current direction only.
        lemmatisationParameters.DetectLanguageDirection = false;
        lemmatisationParameters.EnableLemmasAlways = false;
        lemmatisationParameters.EnablePrefixVariantsForLastWord = false;
        lemmatisationParameters.EnableSuggestions = false;

        try {
            // An IOException while resolving a folder is swallowed, leaving that observer null;
            // the engine then runs without live reloading for that resource type.
            dictionaryFileObserver = new FolderObserver(LingvoFileUtils.getActualFolder(ResourceType.DICTIONARY).getPath()) {
                @Override
                public void handleEvent() {
                    // Routed through handleFileChange so that a burst of file events within 50 ms
                    // is handled together rather than reloading once per event.
                    handleFileChange(handlingDictionaryChange);
                }
            };
        } catch (IOException ignored) {

        }

        try {
            morphologyFileObserver = new FolderObserver(LingvoFileUtils.getActualFolder(ResourceType.MORPHOLOGY).getPath()) {
                @Override
                public void handleEvent() {
                    handleFileChange(handlingMorphologyChange);
                }
            };
        } catch (IOException ignored) {

        }

        try {
            soundFileObserver = new FolderObserver(LingvoFileUtils.getActualFolder(ResourceType.SOUND).getPath()) {
                @Override
                public void handleEvent() {
                    // Sound files are not loaded into the engine here; only the product
                    // repository's sound file states are refreshed.
                    ProductRepository.getInstance().updateFileStates(ResourceType.SOUND);
                }
            };
        } catch (IOException ignored) {

        }
    }

    /**
     * The history entry is built outside the lock because it only needs the direction's language
     * pair; appending it later fires the history callback and, through historyObserver, a
     * configuration save.
     */
    public void addToTranslationHistory(String sourceText, TranslationDirection translationDirection, String cardName) {
        CHistoryEntry entry = new CHistoryEntry(sourceText, translationDirection.languagePair, cardName);
        synchronized (this) {
            loadedEngine.History().Append(entry);
        }

    }

    /**
     * Lets the license manager's LicenseErrorException reach the caller, unlike
     * dictionariesAreLicensed, which turns it into false.
     */
    public void checkSerialNumberActivation(ISerialNumber serialNumber, String response) throws ILicenseManager.LicenseErrorException {
        synchronized (this) {
            loadedEngine.GetLicenseManager().ParseActivationSoapResponse(serialNumber, response);
        }
    }

    public String createActivationRequestContent(ISerialNumber serialNumber) throws ILicenseManager.LicenseErrorException {
        synchronized (this) {
            return loadedEngine.GetLicenseManager().CreateActivationRequest(serialNumber);
        }
    }

    public void deleteDictionaries(ArrayList<String> dictionariesNames) {
        synchronized (this) {
            loadedEngine.Dictionaries().DeleteDictionaries(dictionariesNames);
        }
    }

    public void deleteHistoryForCurrentTranslationDirection() {
        synchronized (this) {
            // Reads the current direction on a nested synchronized call; Java monitors are
            // reentrant, so holding the lock already is fine.
            loadedEngine.History().DeleteDirection(getCurrentTranslationDirection().languagePair);
        }
    }

    /**
     * A license manager error is treated as "not licensed" rather than propagated, so callers get
     * a plain boolean.
     */
    public boolean dictionariesAreLicensed(Collection<String> dictionariesNames) {
        try {
            synchronized (this) {
                return loadedEngine.GetLicenseManager().HasLicenseForDictionaries(dictionariesNames);
            }
        } catch (ILicenseManager.LicenseErrorException e) {
            return false;
        }
    }

    /**
     * A virtual direction, or one with no enabled and licensed dictionaries, has no group and is
     * reported as inactive.
     */
    public boolean dictionaryIsActiveInGroup(TranslationDirection translationDirection, IDictionary dictionary) {
        IDictionariesGroup group = getDictionaryGroup(translationDirection);
        if (group == null) {
            return false;
        }
        synchronized (this) {
            return group.IsDictionaryActive(dictionary.Name());
        }
    }

    /**
     * Looks up lemma cards for the current search string in the current direction, using the
     * restricted options set in the constructor; the list is filled by the engine and is empty
     * when nothing matches.
     */
    public List<CCardEntry> findLemmas() {
        synchronized (this) {
            ArrayList<CCardEntry> entries = new ArrayList<>();
            loadedEngine.Translator().GetCards(getTranslatedText(), getCurrentTranslationDirection().languagePair, entries, lemmatisationParameters);
            return entries;
        }
    }

    public ArrayList<String> findSuggestions(String sourceText, TranslationDirection direction) {
        synchronized (this) {
            ArrayList<String> suggestions = new ArrayList<>();
            loadedEngine.Translator().GetSuggestResults(sourceText, direction.languagePair, suggestions);
            return suggestions;
        }
    }

    public String getAbbreviationValue(String name, String dictionaryName) {
        synchronized (this) {
            return loadedEngine.Translator().TranslateAbbreviation(name, dictionaryName);
        }
    }

    /**
     * When the engine reports failure the list stays empty. Only the query runs under the lock;
     * the conversion to TranslationDirection does not touch the engine.
     */
    public List<TranslationDirection> getActiveTranslationDirections() {
        List<TranslationDirection> directions = new ArrayList<>();
        ArrayList<CLanguagePair> pairs = new ArrayList<>();
        synchronized (this) {
            if (!loadedEngine.Dictionaries().GetActiveLanguages(pairs)) {
                return directions;
            }
        }
        for (CLanguagePair pair : pairs) {
            directions.add(new TranslationDirection(pair));
        }
        return directions;
    }

    /**
     * A concrete direction is returned as the only candidate. A virtual one acts as a filter where
     * Language.ANY matches any language: for example, source ANY with a fixed target keeps every
     * active direction whose target equals it, whatever its source.
     */
    public List<TranslationDirection> getAppropriateTranslationDirections(TranslationDirection translationDirection) {
        if (!translationDirection.isVirtual()) {
            return Collections.singletonList(translationDirection);
        }
        List<TranslationDirection> activeDirections = getActiveTranslationDirections();
        List<TranslationDirection> appropriateDirections = new ArrayList<>();
        if (activeDirections.isEmpty()) {
            return appropriateDirections;
        }
        Language sourceLanguage = translationDirection.sourceLanguage;
        Language targetLanguage = translationDirection.targetLanguage;
        for (TranslationDirection activeDirection : activeDirections) {
            if (sourceLanguage != Language.ANY && activeDirection.sourceLanguage != sourceLanguage) {
                continue;
            }
            if (targetLanguage != Language.ANY && activeDirection.targetLanguage != targetLanguage) {
                continue;
            }
            appropriateDirections.add(activeDirection);
        }
        return appropriateDirections;
    }

    /**
     * Uses the current direction and an empty third argument to build the entry passed to the
     * engine.
     */
    public String getBriefTranslation(String word) {
        return getBriefTranslation(new CHistoryEntry(word, getCurrentTranslationDirection().languagePair, ""));
    }

    public String getBriefTranslation(CHistoryEntry word) {
        synchronized (this) {
            return loadedEngine.Translator().GetShortTranslation(word);
        }
    }

    public String getBriefTranslationAsHtml(String cardName, TranslationDirection translationDirection, String source,
                                            CMinicardParameters parameters, String styleSheet) {
        CHistoryEntry word = new CHistoryEntry(cardName, translationDirection.languagePair, source);
        synchronized (this) {
            return loadedEngine.Translator().GetMinicardAsHtml(word, parameters, styleSheet);
        }
    }

    /**
     * Expands a virtual direction into matching active directions and asks for a minicard in each,
     * dropping a direction whose minicard has neither translations nor variants. Parameters are
     * adjusted once, before the loop, so every direction shares them.
     */
    public List<CMinicard> getBriefTranslations(String cardName,
                                                TranslationDirection translationDirection,
                                                CMinicardParameters parameters) {
        List<TranslationDirection> directions = Engine.getInstance().getAppropriateTranslationDirections(translationDirection);
        CMinicardParameters fixedParameters = fixTranslationParameters(parameters, translationDirection.isVirtual());
        List<CMinicard> translations = new ArrayList<>();
        for (TranslationDirection direction : directions) {
            CHistoryEntry word = new CHistoryEntry(cardName, direction.languagePair, "");
            CMinicard minicard;
            synchronized (this) {
                minicard = loadedEngine.Translator().GetMinicard(word, fixedParameters);
            }

            // No translations
            if (minicard.GetTranslations().length == 0 && minicard.GetVariants().length == 0) {
                continue;
            }

            translations.add(minicard);
        }

        return translations;
    }

    /**
     * Builds a new TranslationDirection on each call, so the result does not follow later
     * direction changes.
     */
    public TranslationDirection getCurrentTranslationDirection() {
        synchronized (this) {
            return new TranslationDirection(loadedEngine.Dictionaries().GetCurrentLanguagePair());
        }
    }

    public IDictionary getDictionary(String name) {
        synchronized (this) {
            return loadedEngine.Dictionaries().Dictionary(name);
        }
    }

    /**
     * Returns null for a virtual direction and for one without enabled and licensed dictionaries;
     * every caller in this class treats null as "nothing to do".
     */
    public IDictionariesGroup getDictionaryGroup(TranslationDirection direction) {
        if (direction.isVirtual()) {
            return null;
        }
        if (noEnabledAndLicensedDictionaries(direction)) {
            return null;
        }
        synchronized (this) {
            return loadedEngine.Dictionaries().Group(direction.languagePair);
        }
    }

    /**
     * Walks the group's states by index, skipping a disabled state and a state whose dictionary is
     * null or unlicensed; no group yields an empty list.
     */
    public List<IDictionary> getEnabledAndLicensedDictionaries(TranslationDirection direction) {
        List<IDictionary> dictionaries = new ArrayList<>();
        IDictionariesGroup group = getDictionaryGroup(direction);
        if (group == null) {
            return dictionaries;
        }
        for (int i = 0; i < group.Count(); i++) {
            IDictionaryState state = group.GetState(i);
            if (!state.IsEnabled()) {
                continue;
            }
            IDictionary dictionary = state.Dictionary();
            if (dictionary != null && dictionary.HasLicense()) {
                dictionaries.add(dictionary);
            }
        }
        return dictionaries;
    }

    public List<TranslationDirection> getEnabledTranslationDirections() {
        ArrayList<CLanguagePair> languagePairs = new ArrayList<>();
        synchronized (this)
        {
            loadedEngine.Dictionaries().GetEnabledLanguages(languagePairs);
        }
        final ArrayList<TranslationDirection> translationDirections = new ArrayList<>(languagePairs.size());
        for (CLanguagePair languagePair : languagePairs) {
            translationDirections.add(new TranslationDirection(languagePair));
        }
        return translationDirections;
    }

    /**
     * Fills both lists only for languages that support lemmatisation and inflected forms,
     * otherwise leaves them untouched. The engine writes HTML into html and plain lines into
     * forms, which arrangeInflectedForms then reorders in step.
     */
    public void getInflectedForms(String word, Language language, ArrayList<String> forms, ArrayList<String> html) {
        if (language.morphologySupport != MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS) {
            return;
        }
        synchronized (this) {
            loadedEngine.Translator().GetParadigmsAsHtml(word, language.oldLanguage, html, forms);
            arrangeInflectedForms(language, forms, html);
        }
    }

    public String getListItem(int index) {
        synchronized (this) {
            return loadedEngine.WindowWordList().Item(index);
        }
    }

    public int getListSize() {
        synchronized (this) {
            return loadedEngine.WindowWordList().Count();
        }
    }

    public String getMorphologyFileName(Language language) {
        synchronized (this) {
            return loadedEngine.Translator().GetMorphologyDictionaryFileName(language.oldLanguage);
        }
    }

    public String getTranslatedText() {
        synchronized (this) {
            return loadedEngine.WindowWordList().SearchString();
        }
    }

    /**
     * Returns null when the engine lacks the pair, when a named dictionary is missing from the
     * group, when the document fails to update, or when no dictionary contributed. An empty
     * dictionaryName leaves DictionaryName unset.
     */
    public ICardDocument getTranslation(TranslationRequest request) {
        ICardDocument document;
        synchronized (this) {
            if (!loadedEngine.Dictionaries().HasLanguagePair(request.direction.languagePair)) {
                return null;
            }

            document = loadedEngine.CreateCardDocument();
        }

        // Set parameters
        CCardParameters parameters = new CCardParameters();
        parameters.Name = request.text;
        parameters.Direction = request.direction.languagePair;
        parameters.IsFullView = true;

        // Set dictionary
        if (!TextUtils.isEmpty(request.dictionaryName)) {
            IDictionariesGroup group = getDictionaryGroup(request.direction);
            // The direction has a pair yet no usable group, for example when none of its
            // dictionaries is enabled and licensed; this is reported and treated as no
            // translation.
            if (group == null) {
                CrashlyticsInteractor.getInstance().reportNonFatalIssue("No group for direction " + request.direction);
                return null;
            }

            // No dictionary
            synchronized (this) {
                if (!group.HasDictionary(request.dictionaryName)) {
                    return null;
                }
            }

            parameters.DictionaryName = request.dictionaryName;
        }

        synchronized (this) {
            document.SetParameters(parameters);
            // Update produces the card; the document count is checked afterwards because an update
            // can succeed with no dictionary entries.
            if (!document.Update()) {
                return null;
            }

            // No dictionary passed
            if (document.DictionaryCount() == 0) {
                return null;
            }

            return document;
        }
    }

    public List<CHistoryEntry> getTranslationHistory(TranslationDirection translationDirection) {
        ArrayList<CHistoryEntry> entries = new ArrayList<>();
        synchronized (this) {
            loadedEngine.History().GetLastEntriesForDirection(translationDirection.languagePair, entries);
            return entries;
        }

    }

    public boolean hasDictionary(String name) {
        synchronized (this) {
            return loadedEngine.Dictionaries().HasDictionary(name);
        }
    }

    public boolean hasSound(String archive) {
        synchronized (this) {
            return loadedEngine.GetSoundEngine().HasSoundArchive(archive);
        }
    }

    public boolean hasSoundEntry(String archive, String cardName) {
        return hasSoundEntry(archive, cardName, true);
    }

    /**
     * When HasParadigms throws, the error is reported and the method still tries to fetch the
     * forms. The result is true only if at least one HTML line is non-null and non-empty; an empty
     * list or all-blank lines give false.
     */
    public boolean inflectedFormsExist(String word, Language language) {
        synchronized (this) {
            try {
                if (!loadedEngine.Translator().HasParadigms(word, language.oldLanguage)) {
                    return false;
                }
            } catch (Exception e) {
                CrashlyticsInteractor.getInstance().reportNonFatalIssue(e + " related to inflected forms for <" + word + "> in " + language);
            }
        }

        ArrayList<String> forms = new ArrayList<>();
        ArrayList<String> html = new ArrayList<>();

        getInflectedForms(word, language, forms, html);

        if (html.isEmpty()) {
            return false;
        }

        boolean allFormsAreEmpty = true;
        for (String inflectedFormLine : html) {
            if (inflectedFormLine != null && !inflectedFormLine.isEmpty()) {
                allFormsAreEmpty = false;
            }
        }

        return !allFormsAreEmpty;
    }

    /**
     * File watching starts before the engine exists; until loading finishes the reload runnables
     * return early because loadedEngine is null. Loading runs on the long-task executor because
     * tryToLoad throws on the main thread.
     */
    public void initialize() {
        startObservingFiles();

        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @Override
            public void run() {
                try {
                    tryToLoad();
                } catch (EngineException e) {
                    CrashlyticsInteractor.getInstance().reportNonFatalException(e);
                }
            }
        });

        registerDictionaryObserver(dictionaryObserver);
        registerHistoryObserver(historyObserver);
    }

    public void invertTranslationDirection() {
        synchronized (this) {
            loadedEngine.Translator().SetBestDirectionForEditLine();
        }
    }

    /**
     * Reads the volatile field without locking; true only after every step in tryToLoad has
     * succeeded.
     */
    public boolean isInitialized() {
        return loadedEngine != null;
    }

    public boolean listSizeIsKnown() {
        synchronized (this) {
            return loadedEngine.WindowWordList().IsCountKnown();
        }
    }

    /**
     * Passes an empty string as the second name to MoveDictionary through swapDictionariesInGroup.
     */
    public void makeDictionaryFirstInGroup(TranslationDirection direction, String dictionaryName) {
        swapDictionariesInGroup(direction, dictionaryName, "");
    }

    public boolean noEnabledAndLicensedDictionaries(TranslationDirection direction) {
        synchronized (this)
        {
            return !loadedEngine.Dictionaries().HasEnabledAndLicensedDictionaries(direction.languagePair);
        }
    }

    /**
     * Both a missing license manager and an unparsable string surface as LicenseErrorException,
     * with different messages, so callers never receive a null serial number.
     */
    public ISerialNumber parseSerialNumber(String serialNumberString) throws ILicenseManager.LicenseErrorException {
        synchronized (this) {
            ILicenseManager licenseManager = loadedEngine.GetLicenseManager();
            if (licenseManager == null) {
                ILicenseManager.LicenseErrorException exception = new ILicenseManager.LicenseErrorException("No license manager");
                throw exception;
            }

            ISerialNumber serialNumber = licenseManager.ParseSerialNumber(serialNumberString);
            if (serialNumber == null) {
                ILicenseManager.LicenseErrorException exception = new ILicenseManager.LicenseErrorException("Invalid serial number");
                throw exception;
            }
            return serialNumber;
        }

    }

    /**
     * Passes false so the archive is not opened first, only the engine's own HasSound lookup is
     * checked; a missing entry becomes an EngineException before Play is called.
     */
    public void playSoundEntry(String archive, String cardName) throws EngineException, IOException {
        if (!hasSoundEntry(archive, cardName, false)) {
            throw new EngineException("No entry " + cardName + " in sound " + archive);
        }
        loadedEngine.GetSoundEngine().Play(cardName, archive);
    }

    public void registerDictionaryObserver(DictionaryObserver observer) {
        engineEventDispatcher.registerDictionariesObserver(observer);
    }

    public void registerDisposableEngineObserver(EngineInitializationObserver observer) {
        engineEventDispatcher.registerEngineObserver(observer);
    }

    public void registerHistoryObserver(HistoryObserver observer) {
        engineEventDispatcher.registerHistoryObserver(observer);
    }

    public void registerTranslationObserver(TranslationObserver observer) {
        engineEventDispatcher.registerTranslationObserver(observer);
    }

    public boolean serialNumberIsActivated(ISerialNumber serialNumber) throws ILicenseManager.LicenseErrorException {
        synchronized (this) {
            return loadedEngine.GetLicenseManager().IsSerialNumberActivated(serialNumber);
        }
    }

    public void setActivationStatusForDictionaryInGroup(TranslationDirection direction, IDictionary dictionary, boolean active) {
        // Wraps one dictionary into a one-element name list so both entry points share the same
        // group lookup and null handling.
        setActivationStatusForDictionariesInGroup(direction, Collections.singletonList(dictionary.Name()), active);
    }

    public void setActivationStatusForDictionariesInGroup(TranslationDirection direction, List<String> dictionariesNames, boolean active) {
        IDictionariesGroup group = getDictionaryGroup(direction);
        if (group == null) {
            return;
        }
        synchronized (this) {
            // The names are copied into a new ArrayList because the engine call takes that type,
            // while callers may pass any List, such as the singletonList above.
            group.SetDictionaryActive(new ArrayList<>(dictionariesNames), active);
        }

    }

    /**
     * A virtual direction cannot be the engine's current pair, so the call is ignored for it.
     */
    public void setCurrentTranslationDirection(TranslationDirection direction) {
        if (direction.isVirtual()) {
            return;
        }
        synchronized (this) {
            loadedEngine.Dictionaries().SetCurrentLanguagePair(direction.languagePair);
        }
    }

    public void setTranslatedText(String text) {
        // The text is normalised for the current source language before it becomes the word list's
        // search string.
        String formattedText = TranslatedTextFormatter.getInstance().format(text, getCurrentTranslationDirection().sourceLanguage);
        synchronized (this) {
            loadedEngine.WindowWordList().SetSearchString(formattedText);
        }
    }

    /**
     * True when the archive is unknown or cannot be opened; a successful open is a side effect of
     * the check.
     */
    public boolean soundCheckFailed(String sound) {
        synchronized (this) {
            if (!loadedEngine.GetSoundEngine().HasSoundArchive(sound)) {
                return true;
            }
            if (!loadedEngine.GetSoundEngine().OpenSoundArchive(sound)) {
                return true;
            }
            return false;
        }
    }

    public void startObservingFiles() {
        if (dictionaryFileObserver != null) {
            dictionaryFileObserver.startWatching();
        }
        if (morphologyFileObserver != null) {
            morphologyFileObserver.startWatching();
        }
        if (soundFileObserver != null) {
            soundFileObserver.startWatching();
        }
    }

    public void swapDictionariesInGroup(TranslationDirection translationDirection, String firstName, String secondName) {
        IDictionariesGroup group = getDictionaryGroup(translationDirection);
        if (group == null) {
            return;
        }
        synchronized (this) {
            group.MoveDictionary(firstName, secondName);
        }
    }

    /**
     * Selection and translation run under one lock so no other call can change the selected item
     * between the two steps.
     */
    public void translateListItem(int index) {
        synchronized (this) {
            loadedEngine.WindowWordList().SelectItem(index);
            loadedEngine.Translator().TranslateSelectedWord();
        }
    }

    public boolean translateSuggestion(String suggestion) {
        synchronized (this) {
            return loadedEngine.Translator().TranslateSuggestion(
                    new CCardEntry(suggestion, getCurrentTranslationDirection().languagePair));
        }
    }

    public boolean translateText(CCardEntry entry) {
        synchronized (this) {
            return loadedEngine.Translator().TranslateCardEntry(entry);
        }
    }

    public boolean translateHistoryEntry(CHistoryEntry entry) {
        synchronized (this) {
            return loadedEngine.Translator().TranslateHistoryEntry(entry);
        }
    }

    /**
     * Synchronized, so a second caller waits and then returns at the null check once the first
     * load has succeeded. Every later step uses the local loadingEngine, which leaves loadedEngine
     * null if any step throws.
     */
    public synchronized void tryToLoad() throws IllegalThreadStateException, EngineException {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalThreadStateException("Method cannot be called on the main thread");
        }

        // Every EngineException thrown below is dispatched to the initialization observers and
        // rethrown wrapped; the main-thread check above is outside this block and dispatches
        // nothing.
        try {
            if (loadedEngine != null) {
                return;
            }

            // Deploy
            try {
                // Runs on every load attempt, not only the first, so bundled deploy and universal
                // morphology files are rewritten each time.
                copyRequiredFilesFromAssets();
            } catch (IOException exception) {
                throw new EngineException("Deployment failed: " + exception.toString(), exception);
            }

            // Load library
            boolean libraryIsLoaded = CEngineHolder.IsLibraryLoaded();
            if (!libraryIsLoaded) {
                throw new EngineException("Loading native library failed");
            }

            CEngineLocalization.SetAdapter(new LocalizationAdapter());
            setDefaultErrorHandler();
            // Initialize engine
            final Context appContext = LingvoApplication.getContext();
            final String appContextFolder = appContext.getFilesDir().getAbsolutePath();
            // The holder gets the app's private files folder and the Lingvo root folder; a false
            // result aborts loading.
            boolean initializeFailed = !CEngineHolder.Initialize(appContext,
                appContextFolder, LingvoFileUtils.getRootFolderPath());

            if (initializeFailed) {
                throw new EngineException("Lingvo engine initialization failed");
            }
            ILingvoEngine loadingEngine = CEngineHolder.GetLingvoEngine();

            // Initialize license manager
            try {
                loadingEngine.GetLicenseManager().RunLicenseManager();
            } catch (ILicenseManager.LicenseErrorException e) {
                throw new EngineException("License manager failed", e);
            }

            // Sound
            initializeSound(loadingEngine);

            // Load morphology
            loadMorphologies(loadingEngine);

            // Load configuration
            loadingEngine.LoadConfiguration();

            // Load dictionaries
            loadDictionaries(loadingEngine);

            // The callbacks are attached only after loadedEngine is set, so events from the
            // initial loading steps never reach observers.
            loadingEngine.WindowWordList().SetBufferedItemCount(30);
            loadedEngine = loadingEngine;
            loadedEngine.Dictionaries().SetCallback(engineEventDispatcher.dictionaryCallback);
            loadedEngine.Translator().SetCallback(engineEventDispatcher.translationCallback, null);
            loadedEngine.History().SetCallback(engineEventDispatcher.historyCallback);

            // Reinit translation direction
            ApplicationState.getInstance().restoreCurrentTranslationDirection();

            engineEventDispatcher.dispatchEngineInitializationSuccess();
        } catch (EngineException engineException) {
            engineEventDispatcher.dispatchEngineInitializationFailure(engineException);
            throw new EngineException(engineException);
        }
    }

    public void unregisterDictionaryObserver(DictionaryObserver observer) {
        engineEventDispatcher.unregisterDictionariesObserver(observer);
    }

    public void unregisterHistoryObserver(HistoryObserver observer) {
        engineEventDispatcher.unregisterHistoryObserver(observer);
    }

    public void unregisterTranslationObserver(TranslationObserver observer) {
        engineEventDispatcher.unregisterTranslationObserver(observer);
    }

    /**
     * Builds verbs first, then nouns, then others, each group in original order, by inserting
     * nouns at nounCount plus verbCount and verbs at verbCount. For example N1, O1, V1, N2, V2
     * becomes V1, V2, N1, N2, O1. formsHtml must be at least as long as forms, with matching
     * indexes.
     */
    public final void arrangeInflectedForms(Language language, List<String> forms, List<String> formsHtml) {
        final List<String> arrangedForms = new ArrayList<>(forms.size());
        final List<String> arrangedFormsHtml = new ArrayList<>(formsHtml.size());

        int aggregatedNounsCount = 0;
        int aggregatedVerbsCount = 0;
        for (int i = 0; i < forms.size(); i++) {
            String form = forms.get(i);
            String formHtml = formsHtml.get(i);
            PartOfSpeech partOfSpeech = definePartOfSpeech(language, form);
            switch (partOfSpeech) {
                case NOUN:
                    arrangedForms.add(aggregatedNounsCount + aggregatedVerbsCount, form);
                    arrangedFormsHtml.add(aggregatedNounsCount + aggregatedVerbsCount, formHtml);
                    aggregatedNounsCount++;
                    break;
                case VERB:
                    arrangedForms.add(aggregatedVerbsCount, form);
                    arrangedFormsHtml.add(aggregatedVerbsCount, formHtml);
                    aggregatedVerbsCount++;
                    break;
                case OTHER:
                    arrangedForms.add(arrangedForms.size(), form);
                    arrangedFormsHtml.add(arrangedFormsHtml.size(), formHtml);
                    break;
                default:
                    // Unreachable with the current three enum values; it guards against a value
                    // added later without a case.
                    throw new IllegalArgumentException("Not handled part of speech " + partOfSpeech);
            }
        }

        forms.clear();
        forms.addAll(arrangedForms);

        formsHtml.clear();
        formsHtml.addAll(arrangedFormsHtml);
    }

    /**
     * mkdir creates only the last folder level, so the parent of absoluteLocalRoot must already
     * exist. FileOutputStream truncates an existing target file, and try-with-resources closes
     * both streams even when the copy fails.
     */
    public final void copyAsset(String assetsRoot, String absoluteLocalRoot, String fileName) throws IOException {
        String absoluteAssetName = assetsRoot + "/" + fileName;
        File absoluteLocalFolder = new File(absoluteLocalRoot);
        if (!absoluteLocalFolder.exists() && !absoluteLocalFolder.mkdir()) {
            throw new IOException("Folder " + absoluteLocalRoot + " not created");
        }
        File targetFile = new File(absoluteLocalRoot, fileName);
        try (
            InputStream assetStream = LingvoApplication.getContext().getAssets().open(absoluteAssetName);
            OutputStream localFileStream = new FileOutputStream(targetFile)
        )
        {
            StreamCopy.perform(assetStream, localFileStream);
        }
    }

    /**
     * A null target is reported and rejected before touching assets; a null listing is a silent
     * no-op. Any single failing file aborts the remaining copies.
     */
    public final void copyAssets(String assetsRoot, String absoluteLocalRoot) throws IOException {
        if (absoluteLocalRoot == null) {
            CrashlyticsInteractor.getInstance().reportNonFatalIssue("IOException: " + "Target folder is unavailable while copy from " + assetsRoot + " To " + absoluteLocalRoot);
            throw new IOException("Target folder is unavailable");
        }
        AssetManager assets = LingvoApplication.getContext().getAssets();
        String[] fileNames = assets.list(assetsRoot);
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            copyAsset(assetsRoot, absoluteLocalRoot, fileName);
        }
    }

    public final void copyRequiredFilesFromAssets() throws IOException {
        copyAssets("deploy", LingvoFileUtils.getRootFolderPath());
        copyAssets("morphology-univers", LingvoFileUtils.getActualFolder(ResourceType.MORPHOLOGY).getPath());

        // Bundled dictionaries and the full morphology set are copied only on the first start of
        // the current version, so user changes to those folders survive later loads.
        if (ApplicationState.mCurrentVersionIsStartedFirstTime) {
            copyAssets("dictionary", LingvoFileUtils.getRootFolderPath() + "Dictionaries");
            copyAssets("morphology", LingvoFileUtils.getActualFolder(ResourceType.MORPHOLOGY).getPath());
        }
    }

    /**
     * The noun prefix is tested first, so a line starting with both prefixes counts as a noun; a
     * null prefix disables that test.
     */
    public final PartOfSpeech definePartOfSpeech(Language language, String word) {
        String nounName = language.nounName;
        if (nounName != null && word.startsWith(nounName)) {
            return PartOfSpeech.NOUN;
        }
        String verbName = language.verbName;
        if (verbName != null && word.startsWith(verbName)) {
            return PartOfSpeech.VERB;
        }
        return PartOfSpeech.OTHER;
    }

    /**
     * Returns the caller's object unchanged unless the direction is virtual and detection is on;
     * then it returns a new copy with detection off, carrying over the other three card options
     * and both translate flags, while any other field keeps the new object's initial value.
     */
    public final CMinicardParameters fixTranslationParameters(CMinicardParameters src, boolean directionAny) {
        if (!directionAny) {
            return src;
        }

        if (!src.CardsParameters.DetectLanguageDirection) {
            return src;
        }

        CMinicardParameters result = new CMinicardParameters();
        result.CardsParameters.EnableLemmasAlways = src.CardsParameters.EnableLemmasAlways;
        result.CardsParameters.EnablePrefixVariantsForLastWord = src.CardsParameters.EnablePrefixVariantsForLastWord;
        result.CardsParameters.EnableSuggestions = src.CardsParameters.EnableSuggestions;

        result.CardsParameters.DetectLanguageDirection = false;
        result.TranslateVariants = src.TranslateVariants;
        result.TranslateSuggestions = src.TranslateSuggestions;
        return result;
    }

    public final void handleFileChange(Runnable runnable) {
        // When the executor reports it scheduled the task, this returns; otherwise the runnable
        // runs at once on the calling thread, here the observer's thread.
        boolean delayed = TaskExecutor.getInstance().executeDelayedUiTaskWithoutRepeating(runnable, 50);
        if (delayed) {
            return;
        }
        runnable.run();
    }

    /**
     * Checks run cheapest first: no engine, an empty archive or an empty card name give false
     * before any native call, and checkFailed adds the archive existence and open test.
     */
    public final boolean hasSoundEntry(String archive, String cardName, boolean checkFailed) {
        if (!isInitialized()) {
            return false;
        }
        if (TextUtils.isEmpty(archive)) {
            return false;
        }
        if (TextUtils.isEmpty(cardName)) {
            return false;
        }
        if (checkFailed && soundCheckFailed(archive)) {
            return false;
        }
        synchronized (this) {
            return loadedEngine.GetSoundEngine().HasSound(cardName, archive);
        }
    }

    /**
     * If the sound folder cannot be resolved the engine gets an empty path array, so sound stays
     * unavailable without failing the load.
     */
    public final void initializeSound(ILingvoEngine loadingEngine) {
        String[] soundFilesDirectories;
        try {
            soundFilesDirectories = new String[]{LingvoFileUtils.getActualFolder(ResourceType.SOUND).getPath()};
        } catch (IOException e) {
            soundFilesDirectories = new String[0];
        }
        loadingEngine.GetSoundEngine().SetSoundPathes(soundFilesDirectories);
    }

    /**
     * An unresolvable dictionary folder leaves the list empty, and the engine is still asked to
     * load from it; this method is shared by the initial load and by reloadDictionaries.
     */
    public final void loadDictionaries(ILingvoEngine loadingEngine) {
        final ArrayList<String> dictionaryFolders = new ArrayList<>(1);
        try {
            dictionaryFolders.add(LingvoFileUtils.getActualFolder(ResourceType.DICTIONARY).getPath());
        } catch (IOException ignored) {

        }
        loadingEngine.Dictionaries().LoadFromFolders(dictionaryFolders);
    }

    public final void loadMorphologies(ILingvoEngine loadingEngine) {
        final ArrayList<String> morphologyFolders = new ArrayList<>(1);
        try {
            morphologyFolders.add(LingvoFileUtils.getActualFolder(ResourceType.MORPHOLOGY).getPath());
        } catch (IOException ignored) {

        }
        // Same empty-list fallback as loadDictionaries, applied to the morphology folder.
        loadingEngine.Translator().InitMorphologyEngine(morphologyFolders);
    }

    /**
     * The null check outside the lock makes file events that arrive before loading finishes a
     * no-op; the reload itself runs under the engine lock.
     */
    public final void reloadDictionaries() {
        if (loadedEngine == null) {
            return;
        }
        synchronized (this) {
            loadDictionaries(loadedEngine);
        }
    }

    public final void reloadMorphologies() {
        if (loadedEngine == null) {
            return;
        }
        synchronized (this) {
            loadMorphologies(loadedEngine);
        }
    }

    /**
     * Batches saves: repeated dictionary or history changes within 2000 ms go through the
     * executor, and the save runs inline only when the executor does not schedule it.
     */
    public final void saveConfiguration() {
        boolean delayed = TaskExecutor.getInstance().executeDelayedUiTaskWithoutRepeating(savingConfiguration, 2000);
        if (delayed) {
            return;
        }
        savingConfiguration.run();
    }

    public final void setDefaultErrorHandler() {
        // Both handler methods report the message as a non-fatal issue and append it to the error
        // log file tagged "Engine"; HandleErrorMessage always returns false to the engine.
        CEngineHolder.SetErrorsHandler(new IEngineErrorsHandler() {
            @Override
            public boolean HandleErrorMessage(String msg) {
                CrashlyticsInteractor.getInstance().reportNonFatalIssue(msg);
                FileUtils.logErrorInFile("Engine", msg);
                return false;
            }

            @Override
            public void LogError(String errorMessage, Throwable exception, HashMap<String, String> additionalDetails) {
                CrashlyticsInteractor.getInstance().reportNonFatalIssue(errorMessage, exception, additionalDetails);
                FileUtils.logErrorInFile("Engine", errorMessage);
            }
        });
    }
}
