/*
 * Drives the main text translation screen under Robolectric, started through StartTest.mainScreen,
 * by typing into its input and comparing the strings shown in the window with an expected list.
 * The public static helpers idle, texts and type are written to be reused: type sets the text,
 * lets the looper run through idle, then reads the window's strings through AppStart.texts. The
 * single test runs in a fixed order because later steps depend on earlier ones. The cards opened
 * for dog and cat fill the history that the empty input then lists, and clearing the history
 * empties it again.
 */
package com.mitavik.mobile.lingvo.translation.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.result.detailed.DetailedTranslationFragment;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The text translation screen from the app's start: word list, lemmas, suggestions, history. */
@RunWith(RobolectricTestRunner.class)
public class TextTranslationTest {
    /** Lets the main looper run what is due within a second, background tasks included. */
    public static void idle() {
        // Ten rounds of 100 ms looper time make up the second of simulated time promised above.
        // The 20 ms real sleep between rounds lets work on other threads post its results before
        // the next round runs them.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it, so a caller that checks it
                // still sees it; the loop then goes on.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns the strings in the activity's window in the order AppStart.texts walks the views.
     * The assertions compare these lists exactly, so both order and count matter.
     */
    public static List<String> texts(TextTranslationActivity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    /** Types the text into the main screen's input and waits for the list. */
    public static List<String> type(TextTranslationActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.translatedText)).setText(text);
        // Setting the text only schedules the lookup; without idle the list read next would still
        // show the previous input.
        idle();
        return texts(activity);
    }

    private static List<String> list(String... texts) {
        return Arrays.asList(texts);
    }

    @Test
    public void typingListsWordsLemmasSuggestionsHistoryAndWebSearches() {
        final TextTranslationActivity activity = (TextTranslationActivity) StartTest.mainScreen();
        final EditText input = activity.findViewById(R.id.translatedText);

        // A prefix gives the direction heading, the typed text, then each matching heading with
        // its translation. For d that is three headwords, day, dog and drink, each followed by one
        // Russian word.
        assertEquals(list("English → Russian", "d", "day", "день", "dog", "собака", "drink", "пить"),
                type(activity, "d"));
        // Not a heading: its lemma, then close spellings; Cyrillic turns the direction round.
        assertEquals(list("English → Russian", "went", "go", "идти"), type(activity, "went"));
        // A misspelling brings close headings: dgo yields dog and go, each with its translation.
        assertEquals(list("English → Russian", "dgo", "dog", "собака", "go", "идти"), type(activity, "dgo"));
        assertEquals(list("Russian → English", "соб", "собака", "dog"), type(activity, "соб"));
        // Text with no match shows the no-translation label, so only containment is checked here,
        // not the whole list.
        assertTrue(type(activity, "qwxzv").contains(activity.getString(R.string.labelNoTranslation)));

        // The search and translate menu items below build their query from the current input, so
        // dog must be typed first.
        type(activity, "dog");
        // Each clickMenuItem starts one activity, and getNextStartedActivity takes them from the
        // queue in order. Each assertion therefore reads the intent of the item clicked just
        // before it.
        shadowOf(activity).clickMenuItem(R.id.searchInGoogle);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, intent.getAction());
        assertEquals("dog", intent.getStringExtra(SearchManager.QUERY));
        shadowOf(activity).clickMenuItem(R.id.searchInWikipedia);
        assertEquals("https://en.wikipedia.org/wiki/dog", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.searchInYandex);
        assertEquals("https://yandex.ru/search/?text=dog", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.translateInGoogle);
        // The translation links carry the en-to-ru direction from the heading together with the
        // text.
        assertEquals("http://translate.google.com/m/translate?sl=en&tl=ru&q=dog",
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.translateInYandex);
        assertEquals("https://translate.yandex.ru?lang=en-ru&text=dog",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Enter in the input opens the detailed card for the typed text as the current detail
        // fragment.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        final DetailedTranslationFragment card = (DetailedTranslationFragment) activity.getCurrentDetailFragment();
        assertEquals("dog", card.getPresenter().getTranslationRequest().text);

        // Back closes the card; the null check shows that no detail fragment remains.
        activity.onBackPressed();
        idle();
        assertNull(activity.getCurrentDetailFragment());
        // Opening the cat card from the first row adds cat to the history after dog, which is why
        // cat is listed first below.
        type(activity, "cat");
        final ListView words = activity.getListFragment().getListView();
        words.performItemClick(words.getChildAt(0), 0, 0);
        idle();
        activity.onBackPressed();
        idle();

        // Empty input: the history of the direction, the latest first; a tap opens its card.
        assertEquals(list("English → Russian", "Recent translations", "cat", "кошка", "dog", "собака"),
                type(activity, ""));
        // Tapping position 1 opens the dog card, the older of the two history entries.
        words.performItemClick(words.getChildAt(1), 1, 0);
        idle();
        assertEquals("dog", ((DetailedTranslationFragment) activity.getCurrentDetailFragment())
                .getPresenter().getTranslationRequest().text);
        activity.onBackPressed();
        idle();

        // Clearing asks for confirmation, and only the positive button of the latest dialog
        // carries it out. The idle after the click lets the emptied list show.
        shadowOf(activity).clickMenuItem(R.id.clearHistory);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the history gone, the empty input leaves only the direction heading.
        assertEquals(list("English → Russian"), texts(activity));
    }
}
