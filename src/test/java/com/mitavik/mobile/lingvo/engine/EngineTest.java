/*
 * Checks the application-level Engine after its own asynchronous start. The test waits for
 * initialisation, then selects English → Russian, finds dog by prefix, and reads its brief
 * translation. Finally it deactivates EnRuBasic and checks that dog drops out of the list.
 */
package com.mitavik.mobile.lingvo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Engine loaded as the application's start loads it, over the bundled sample dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * setTranslatedText feeds the search. The size and the items are read right after it, so the
     * list must already reflect the new prefix.
     */
    private static List<String> wordList(Engine engine, String prefix) {
        engine.setTranslatedText(prefix);
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < engine.getListSize(); i++)
            items.add(engine.getListItem(i));
        return items;
    }

    @Test
    public void loadedEngineFindsSampleWords() throws Exception {
        final Engine engine = Engine.getInstance();
        // Polls at most 100 times, draining the main looper and then sleeping 50 ms each time. The
        // start therefore gets about five seconds before the assertion below fails.
        for (int i = 0; i < 100 && !engine.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(engine.isInitialized());
        final TranslationDirection enRu = new TranslationDirection(Language.ENGLISH, Language.RUSSIAN);
        engine.setCurrentTranslationDirection(enRu);

        assertTrue(wordList(engine, "do").contains("dog"));
        assertEquals("собака", engine.getBriefTranslation("dog"));

        engine.setActivationStatusForDictionariesInGroup(enRu, List.of("EnRuBasic"), false);
        assertFalse(wordList(engine, "do").contains("dog"));
    }
}
