/*
 * Tests the native engine binding directly, without the application wrapper. The setup order
 * matters: initialise the holder, run the licence manager, copy the bundled assets into a
 * temporary root, start morphology on that folder, load the configuration, load the dictionaries,
 * and finally make EN_RU the current pair. Each test then reads the sample English–Russian data
 * back through one interface of the loaded engine: the word list, the short translation, the card
 * document or the dictionary group.
 */
package com.mitavik.mobile.lingvo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mitavik.mobile.android.lingvo.engine.CCardParameters;
import com.mitavik.mobile.android.lingvo.engine.CEngineHolder;
import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesGroup;
import com.mitavik.mobile.android.lingvo.engine.IDictionariesWordList;
import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The engine binding as Engine drives it, over copies of the bundled sample dictionaries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EngineBindingTest {
    /**
     * Every test queries this one pair. The setup makes it current, and the history entries and
     * card parameters use it as their direction.
     */
    private static final CLanguagePair EN_RU = new CLanguagePair(1033, 1049);

    /**
     * Gives each test a fresh root. Files.copy without options throws if a target file already
     * exists, so reusing a folder across tests would fail on the first copied name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ILingvoEngine engine;

    /**
     * Copies each entry listed directly under the asset folder into target, then returns a
     * one-element list holding target's path, which is the form the loader calls below take.
     */
    private ArrayList<String> deploy(String assets, File target) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The mkdirs result is ignored because both morphology deploys share one target, and the
        // second call finds it already made.
        target.mkdirs();
        for (String name : context.getAssets().list(assets)) {
            try (InputStream in = context.getAssets().open(assets + "/" + name)) {
                Files.copy(in, new File(target, name).toPath());
            }
        }
        return new ArrayList<>(Collections.singletonList(target.getPath()));
    }

    @Before
    public void loadEngine() throws Exception {
        File root = folder.getRoot();
        Context context = RuntimeEnvironment.getApplication();
        // Initialize gets the app's files folder and the temporary root with a trailing slash. The
        // test stops here if it returns false.
        assertTrue(CEngineHolder.Initialize(context, context.getFilesDir().getPath(), root.getPath() + "/"));
        engine = CEngineHolder.GetLingvoEngine();
        // The licence manager is run before any resource is loaded.
        engine.GetLicenseManager().RunLicenseManager();
        // Both asset folders land in the same Morphology folder. The path returned by the second
        // deploy therefore names a folder that holds the files of both.
        deploy("morphology-univers", new File(root, "Morphology"));
        engine.Translator().InitMorphologyEngine(deploy("morphology", new File(root, "Morphology")));
        // Configuration is loaded after morphology and before the dictionaries, and the calls keep
        // that order.
        engine.LoadConfiguration();
        engine.Dictionaries().LoadFromFolders(deploy("dictionary", new File(root, "Dictionaries")));
        engine.Dictionaries().SetCurrentLanguagePair(EN_RU);
    }

    /**
     * Sets the search string of the engine's single window list and then reads back every item.
     * Each call replaces what the previous call listed.
     */
    private ArrayList<String> wordList(String prefix) {
        IDictionariesWordList list = engine.WindowWordList();
        list.SetSearchString(prefix);
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < list.Count(); i++) {
            items.add(list.Item(i));
        }
        return items;
    }

    @Test
    public void prefixListsHeadwords() {
        // Matching ignores case: "W" finds the lowercase headwords, and the items come back in
        // alphabetical order.
        assertEquals(Arrays.asList("water", "woman", "word", "work", "write"), wordList("W"));
        assertEquals(Arrays.asList("woman", "word", "work"), wordList("wo"));
    }

    @Test
    public void headwordGivesShortTranslation() {
        assertEquals("собака", engine.Translator().GetShortTranslation(new CHistoryEntry("dog", EN_RU, "")));
    }

    @Test
    public void headwordGivesArticle() {
        ICardDocument card = engine.CreateCardDocument();
        CCardParameters parameters = new CCardParameters();
        parameters.Name = "dog";
        parameters.Direction = EN_RU;
        card.SetParameters(parameters);
        // The card is filled only by Update, after the parameters are set. Exactly one sample
        // dictionary has an article for dog.
        assertTrue(card.Update());
        assertEquals(1, card.DictionaryCount());
        card.SelectDictionary(0);
        // Besides the translation, the HTML article must keep a cross-reference link to cat and a
        // sound link to dog.wav.
        String article = card.GetArticleAsHtml(true, true);
        assertTrue(article, article.contains("собака"));
        assertTrue(article, article.contains("href=\"lingvo://reference/EnRu/cat#EnRuBasic\""));
        assertTrue(article, article.contains("href=\"lingvo://sound/EnRuBasicSound/dog.wav\""));
    }

    @Test
    public void deactivatingItsDictionaryHidesHeadword() {
        // The group's first state is EnRuBasic. Deactivating it by name empties the word list for
        // dog and makes the short translation an empty string.
        IDictionariesGroup group = engine.Dictionaries().Group(EN_RU);
        IDictionary dictionary = group.GetState(0).Dictionary();
        assertEquals("EnRuBasic", dictionary.Name());
        assertTrue(group.SetDictionaryActive(Collections.singletonList(dictionary.Name()), false));
        assertEquals(Collections.emptyList(), wordList("dog"));
        assertEquals("", engine.Translator().GetShortTranslation(new CHistoryEntry("dog", EN_RU, "")));
    }
}
