/*
 * Checks that BriefTranslationIntentParserFactory picks a parser by the intent's action, and that
 * the parser turns the intent into BriefTranslationParameters, all without StartTest. Each
 * activity is only built with Robolectric.buildActivity and get, so no lifecycle method runs and
 * the parser works from the intent alone. Three cases run in turn. The app's own translate action
 * carries explicit extras, a send action takes its direction from preferences, and an unknown
 * action must be refused by the factory.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the popup reads each action's intent, with no start of the app in this JVM. */
@RunWith(RobolectricTestRunner.class)
public class BriefTranslationIntentParserTest {
    @Test
    public void intentParsersFollowTheirActions() {
        final Application app = RuntimeEnvironment.getApplication();
        // Each checked field comes from these extras: the text, the source language, the light
        // theme flag and the width.
        final BriefTranslationActivity lingvo = Robolectric.buildActivity(BriefTranslationActivity.class,
                new Intent("com.mitavik.mobile.lingvo.intent.action.TRANSLATE")
                        .putExtra("com.mitavik.mobile.lingvo.intent.extra.TEXT", "dog")
                        .putExtra("com.mitavik.mobile.lingvo.intent.extra.LANGUAGE_FROM", "en")
                        .putExtra("com.mitavik.mobile.lingvo.intent.extra.LIGHT_THEME", true)
                        .putExtra("com.mitavik.mobile.lingvo.intent.extra.WIDTH", 300)).get();
        BriefTranslationIntentParser parser = BriefTranslationIntentParserFactory.createFromAction(lingvo);
        BriefTranslationParameters parameters = parser.parseIntent(lingvo.getIntent());
        assertEquals("dog", parser.extractTextFromIntent(lingvo.getIntent()));
        // Only the source language is given, so the target is Language.ANY; directions are
        // compared through toString.
        assertEquals(new TranslationDirection(Language.ENGLISH, Language.ANY).toString(), parameters.translationDirection.toString());
        assertEquals(R.style.Theme_Lingvo_Minicard_Light, parameters.themeId);
        assertEquals(300, parameters.layoutParameters.width);
        // No height extra was passed, so the height falls back to MATCH_PARENT.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, parameters.layoutParameters.height);

        // Text actions take the direction stored for other apps.
        final String key = app.getString(R.string.preferenceKeyExternalTranslationDirection);
        // commit writes at once, so the parser sees the value. The finally below removes it even
        // if parsing throws, so no stored direction is left for later tests.
        ApplicationState.getInstance().preferences.edit().putString(key, "1049 1033").commit();
        try {
            final BriefTranslationActivity send = Robolectric.buildActivity(BriefTranslationActivity.class,
                    new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "кошка")).get();
            parameters = BriefTranslationIntentParserFactory.createFromAction(send).parseIntent(send.getIntent());
        } finally {
            ApplicationState.getInstance().preferences.edit().remove(key).commit();
        }
        // The stored string comes back unchanged as the direction's text form.
        assertEquals("1049 1033", parameters.translationDirection.toString());
        // Without a theme extra the popup takes the brief theme of the app's current theme.
        assertEquals(ApplicationState.getInstance().getTheme().briefTranslationThemeId, parameters.themeId);
        // Only an upper bound is checked: the width is at most the default width dimension.
        assertTrue(parameters.layoutParameters.width <= app.getResources().getDimensionPixelSize(R.dimen.briefTranslationDefaultWidth));

        // ACTION_VIEW has no parser, so createFromAction must throw IllegalArgumentException,
        // which the empty catch accepts. Reaching fail means nothing was thrown.
        try {
            BriefTranslationIntentParserFactory.createFromAction(
                    Robolectric.buildActivity(BriefTranslationActivity.class, new Intent(Intent.ACTION_VIEW)).get());
            fail("An action the popup does not know must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
