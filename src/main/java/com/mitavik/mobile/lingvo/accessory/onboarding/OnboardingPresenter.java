/*
 * Applies the onboarding choices. The analytics and push flags are captured once from the
 * application state when the presenter is built. The user's answers are combined with them,
 * consent is recorded, and the activity is closed. On the first relabelled version, when the
 * network country is ru, it also queues an informational relabelling dialog, whose model
 * getDialogModel supplies.
 */
package com.mitavik.mobile.lingvo.accessory.onboarding;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.InformationDialogModel;

public final class OnboardingPresenter extends BaseActivityPresenter {
    /**
     * Java runs these field initializers before the block below, in textual order. They are read
     * only once, so later state changes don't affect this screen.
     */
    public final boolean pushesAreEnabled = ApplicationState.getInstance().pushesAreEnabled();

    public final boolean analyticsIsEnabled = ApplicationState.getInstance().analyticsIsEnabled();

    {
        // makes sure the application state is created before its static flag is read
        ApplicationState.getInstance();
        if (ApplicationState.mCurrentVersionIsFirstRelabelledVersion) {
            TelephonyManager telephonyManager = (TelephonyManager) LingvoApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getNetworkCountryIso gives the lowercase ISO country code of the current network.
            if (telephonyManager.getNetworkCountryIso().equals("ru"))
                showDialog(Dialog.RELABELLING);
        }
        skipOnboarding();
        skipMarketingAnnouncement();
    }

    public void applyUserChoice(boolean analyticsFlag) {
        // Example: with pushes already on, a choice of false for analytics becomes
        // applyUserChoice(false, true), so pushes stay enabled.
        applyUserChoice(analyticsFlag, true);
    }

    public void applyUserChoice(boolean analyticsFlag, boolean pushesFlag) {
        ApplicationState state = ApplicationState.getInstance();
        // Consent is recorded before analytics and pushes are switched, and only then does the
        // screen close.
        state.applyCustomerConsent();
        // a hidden analytics checkbox means analytics is already on
        state.manageAnalytics(analyticsIsEnabled || analyticsFlag);
        state.managePushes(pushesFlag);
        getActivity().finish();
    }

    @Override
    public DialogModel getDialogModel(DialogKey key) {
        if (key instanceof Dialog)
            switch ((Dialog) key) {
                case RELABELLING:
                    DialogModel model = new InformationDialogModel(R.string.messageRelabelling);
                    // The relabelling message is marked cancelable; any other dialog key of this
                    // type throws below.
                    model.setCancelable();
                    return model;

                default:
                    throw new IllegalArgumentException("Not handled dialog " + key);
            }
        else
            return super.getDialogModel(key);
    }

    public enum Dialog implements DialogKey {
        RELABELLING
    }
}
