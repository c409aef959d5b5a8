package com.mitavik.mobile.lingvo.accessory.popup.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Later" on the rating request: the request waits, the analytics offer counts the next words. */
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
    }
}
