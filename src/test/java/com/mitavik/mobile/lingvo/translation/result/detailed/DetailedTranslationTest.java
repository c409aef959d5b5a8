package com.mitavik.mobile.lingvo.translation.result.detailed;

import static com.mitavik.mobile.lingvo.translation.text.TextTranslationTest.idle;
import static com.mitavik.mobile.lingvo.translation.text.TextTranslationTest.texts;
import static com.mitavik.mobile.lingvo.translation.text.TextTranslationTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.packages.ShopTest;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.translation.result.inflected_forms.InflectedFormsFragment;
import com.mitavik.mobile.lingvo.translation.sound.SoundService;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.mobile.stubs.engine.StubEngine;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The card from the app's start. Robolectric's WebView runs no script, so the test does the
 * page's part: it reports the page loaded, fetches the articles and calls back as card.js does.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailedTranslationTest {
    /** The card on top, its page loaded and filled as card.js does. */
    private static DetailedTranslationView loadCard(TextTranslationActivity activity) {
        final DetailedTranslationView page = ((DetailedTranslationFragment) activity.getCurrentDetailFragment()).getTranslationView();
        final ShadowWebView shadow = shadowOf(page);
        assertEquals("file:///android_asset/card/base_light.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        idle();
        assertEquals("javascript:completeCard()", shadow.getLastLoadedUrl());
        page.cardController.complete();
        idle();
        return page;
    }

    private static void click(WebView page, String url) {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        idle();
    }

    /**
     * Starts the service the way the system would for the intent the card sent; its work runs in
     * the background, so the test waits for the result it expects.
     */
    private static void deliverSoundService(BooleanSupplier result) throws InterruptedException {
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SoundService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 50 && !result.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static List<String> dialogTexts() {
        final List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            texts.addAll(AppStart.texts(dialog.getWindow().getDecorView()));
        return texts;
    }

    @Test
    public void cardShowsArticlesLinksFormsAndSound() throws Exception {
        final File dictionaries = new File(LingvoFileUtils.getRootFolderPath() + "Dictionaries");
        dictionaries.mkdirs();
        Files.write(new File(dictionaries, "EnRuIdioms.dict").toPath(), ("#name=EnRuIdioms\n#from=1033\n#to=1049\n"
                + "dog\tсобака\tdog tired — ((смертельно)) усталый\t\n").getBytes(StandardCharsets.UTF_8));
        final TextTranslationActivity activity = (TextTranslationActivity) StartTest.mainScreen();
        type(activity, "dog");
        activity.findViewById(R.id.translatedText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();

        // One article per dictionary reaches the page; the loaded page fills the screen.
        final DetailedTranslationView page = loadCard(activity);
        assertEquals(2, page.articleController.articles.size());
        assertTrue(page.articleController.getArticle("EnRuBasic").contains("собака лает"));
        assertTrue(page.articleController.getArticle("EnRuIdioms").contains("усталый"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
        // The page's pop-ups: a mini-card for a word and an abbreviation's value.
        assertTrue(page.articleController.getMiniCard("собака", 0, "").contains("dog"));
        assertEquals("noun", page.articleController.translateAbbreviation("n.", "EnRuBasic"));

        // The dictionary menu jumps to the second article; examples hide; zoom and find act.
        shadowOf(activity).clickMenuItem(2);
        assertEquals("file:///android_asset/card/base_light.html#1", shadowOf(page).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.hideExamplesOfUse);
        assertEquals("javascript:showOptional(false)", shadowOf(page).getLastLoadedUrl());
        activity.findViewById(R.id.zoomIn).performClick();
        assertEquals(110, page.getSettings().getTextZoom());
        activity.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchPanel).getVisibility());
        ((EditText) activity.findViewById(R.id.textToSearch)).setText("собака");
        page.complete(0, 2);
        assertTrue(texts(activity).contains("1 of 2"));

        // A link opens that word's card; the same link again adds no second card.
        click(page, "lingvo://reference/EnRu/go#EnRuBasic");
        final DetailedTranslationView goPage = loadCard(activity);
        assertTrue(goPage.articleController.getArticle("EnRuBasic").contains("идти"));
        final int cards = activity.getSupportFragmentManager().getBackStackEntryCount();
        click(goPage, "lingvo://reference/EnRu/go#EnRuBasic");
        assertEquals(cards, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The sound link plays the entry from the archive.
        click(goPage, "lingvo://sound/EnRuBasicSound/go.wav");
        deliverSoundService(() -> "EnRuBasicSound/go.wav".equals(StubEngine.lastPlayed()));
        assertEquals("EnRuBasicSound/go.wav", StubEngine.lastPlayed());

        // Inflected forms: one tab per paradigm, its table on the page.
        activity.findViewById(R.id.viewInflectedForms).performClick();
        idle();
        assertTrue(activity.getCurrentDetailFragment() instanceof InflectedFormsFragment);
        assertTrue(texts(activity).contains("verb go"));
        final ViewPager pager = activity.findViewById(R.id.viewPager);
        final ShadowWebView.LoadDataWithBaseURL forms = shadowOf((WebView) pager.getChildAt(0)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/card/", forms.baseUrl);
        assertTrue(forms.data.contains("paradigm_light.css") && forms.data.contains("went"));

        // A word whose sound archive is missing: the card offers to install it.
        activity.findViewById(R.id.viewTranslation).performClick();
        idle();
        click(loadCard(activity), "lingvo://reference/RuEn/%D1%81%D0%BE%D0%B1%D0%B0%D0%BA%D0%B0#RuEnBasic");
        final DetailedTranslationView russianPage = loadCard(activity);
        assertTrue(russianPage.articleController.getArticle("RuEnBasic").contains("dog"));
        final String sound = "lingvo://sound/RuEnBasicSound/%D1%81%D0%BE%D0%B1%D0%B0%D0%BA%D0%B0.wav";
        assertTrue(russianPage.articleController.getArticle("RuEnBasic").contains(sound));
        click(russianPage, sound);
        // (The archive's size shows once the catalogue is loaded.)
        final BooleanSupplier offered = () -> dialogTexts().stream().anyMatch(t -> t.startsWith("Install the sound"));
        deliverSoundService(offered);
        assertTrue(dialogTexts().toString(), offered.getAsBoolean());

        // Yes installs the archive from the server stand-in; then the link plays its entry.
        ShopTest.confirm(activity);
        assertSame(activity, AppStart.settle(activity, null));
        click(russianPage, sound);
        deliverSoundService(() -> "RuEnBasicSound/собака.wav".equals(StubEngine.lastPlayed()));
        assertEquals("RuEnBasicSound/собака.wav", StubEngine.lastPlayed());
    }
}
