package com.mitavik.mobile.lingvo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;


import com.mitavik.mobile.lingvo.accessory.onboarding.CheckboxWithDetails;
import com.mitavik.mobile.lingvo.accessory.onboarding.OnboardingActivity;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseRecoveryActivity;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start as a launcher makes it: onboarding on a fresh install, then the text screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Ticks the EULA and continues past onboarding; returns the screen the app settles on. */
    public static Activity passOnboarding(Activity onboarding) {
        ((CheckboxWithDetails) onboarding.findViewById(R.id.eula)).checkbox.performClick();
        onboarding.findViewById(R.id.continueButton).performClick();
        return AppStart.settle(onboarding, null);
    }

    /**
     * A start after the first run (consent given, first run done): the text translation screen.
     * An earlier test in this process may have passed onboarding already.
     */
    public static Activity mainScreen() {
        final Activity first = AppStart.launch();
        if (!(first instanceof OnboardingActivity))
            return first;
        passOnboarding(first);
        return AppStart.launch();
    }

    @Test
    public void freshInstallShowsOnboardingThenTextTranslation() {
        final Activity onboarding = AppStart.launch();
        assertEquals(OnboardingActivity.class, onboarding.getClass());
        final Button continueButton = onboarding.findViewById(R.id.continueButton);
        assertFalse(continueButton.isEnabled());

        assertEquals(PurchaseRecoveryActivity.class, passOnboarding(onboarding).getClass());

        final Activity main = AppStart.launch();
        assertEquals(TextTranslationActivity.class, main.getClass());
        assertNotNull(main.findViewById(R.id.drawer));
        assertTrue(AppStart.texts(main.getWindow().getDecorView()).size() > 0);
    }
}
