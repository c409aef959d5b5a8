/*
 * Drives the text screen through rounds of 25 translated words and checks the dialogs that appear.
 * First comes the rating request, whose positive button opens the app's store page and finishes
 * it. Then comes the analytics offer, whose positive button turns analytics on. translate and
 * dialogAfterWords are shared with RatingPostponedTest, so their waiting and assertions shape both
 * tests.
 */
package com.mitavik.mobile.lingvo.accessory.popup.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rating request and the analytics offer on the text screen, after 25 translated words. */
@RunWith(RobolectricTestRunner.class)
public class RatingRequestTest {
    /**
     * Exactly 25 words, one per translation; dialogAfterWords relies on this length to place the
     * dialog on the last word.
     */
    static final String[] WORDS = ("book car cat child city come day dog drink eat eye friend give go good "
            + "hand house love man night read run see small speak").split(" ");

    /** Types a word, asks for its translation, waits for the result and goes back to the list. */
    static void translate(TextTranslationActivity screen, String word) {
        final EditText text = screen.findViewById(R.id.translatedText);
        text.setText(word);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Polls for up to 200 rounds of idling plus a 10 ms sleep, about two seconds of sleeping
        // in all, until the detail stack holds the result.
        for (int i = 0; i < 200 && screen.detailStackIsEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.detailStackIsEmpty())
                sleep();
        }
        // Passes the word as the failure message, so a timeout names the word that never got a
        // result.
        assertTrue(word, !screen.detailStackIsEmpty());
        // Back closes the card, so the next call starts from the list again.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears.
            Thread.currentThread().interrupt();
        }
    }

    /** Translates 25 words; the dialog comes with the 25th and not before. */
    static AlertDialog dialogAfterWords(TextTranslationActivity screen, int messageId) {
        for (int i = 0; i < WORDS.length - 1; i++)
            translate(screen, WORDS[i]);
        // Remembering the latest dialog after 24 words lets the assertion below prove that the
        // 25th word, not an earlier one, brought the dialog up.
        final Dialog before = ShadowDialog.getLatestDialog();
        translate(screen, WORDS[WORDS.length - 1]);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(messageId),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void ratingRequestThenAnalyticsOffer() {
        final Application app = RuntimeEnvironment.getApplication();
        // A fake store activity registered for market VIEW intents gives the rate button's intent
        // an activity to resolve to.
        final ComponentName store = new ComponentName("store.example", "store.example.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);

        final TextTranslationActivity screen = (TextTranslationActivity) StartTest.mainScreen();
        AlertDialog dialog = dialogAfterWords(screen, R.string.messageSuggestionToRateApplication);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The queue was drained before the click, so this is the intent the positive button
        // started.
        final Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.mitavik.mobile.lingvo.market", rate.getDataString());
        assertEquals(PopupManager.State.FINISHED, PopupManagers.getInstance().ratingRequestManager.getState());

        // The rating request is over: the analytics offer counts the next words.
        dialog = dialogAfterWords(screen, R.string.messageOfferAnalytics);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApplicationState.getInstance().analyticsIsEnabled());
    }
}
