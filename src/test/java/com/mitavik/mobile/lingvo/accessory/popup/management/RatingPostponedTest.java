package com.mitavik.mobile.lingvo.accessory.popup.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "Later" on the rating request: the request waits, the analytics offer counts the next words; the
 * offer's second showing is its last.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPostponedTest {
    @Test
    public void laterPausesTheRequestAndLetsTheAnalyticsOfferCount() {
        final TextTranslationActivity screen = (TextTranslationActivity) StartTest.mainScreen();
        RatingRequestTest.dialogAfterWords(screen, R.string.messageSuggestionToRateApplication)
                .getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RatingRequestManager rating = PopupManagers.getInstance().ratingRequestManager;
        assertEquals(PopupManager.State.PAUSED, rating.getState());
        assertFalse(rating.popupShouldBeShown());

        RatingRequestTest.dialogAfterWords(screen, R.string.messageOfferAnalytics)
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PopupManager.State.PAUSED, PopupManagers.getInstance().analyticsOfferManager.getState());
        assertFalse(ApplicationState.getInstance().analyticsIsEnabled());

        // Fifteen days on, back after the process was gone (the popup managers built anew), the offer
        // comes a second time: its last attempt, so the next word ends it for good.
        final SharedPreferences timeLock = screen.getSharedPreferences("rateanalytics.time_lock", Context.MODE_PRIVATE);
        timeLock.edit().putLong("KEY_TIME", timeLock.getLong("KEY_TIME", 0) - 15 * DateUtils.DAY_IN_MILLIS).commit();
        AppStart.leave();
        PopupManagers.instance = null;
        AppStart.comeBack();
        RatingRequestTest.dialogAfterWords(screen, R.string.messageOfferAnalytics)
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RatingRequestTest.translate(screen, "water");
        assertEquals(PopupManager.State.FINISHED, PopupManagers.getInstance().analyticsOfferManager.getState());
    }
}
