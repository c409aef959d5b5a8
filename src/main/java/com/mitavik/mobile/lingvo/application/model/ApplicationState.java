/*
 * Keeps the app's settings and one-time flags in the default SharedPreferences through one lazily
 * created instance, with typed getters and setters that resolve string resource ids into
 * preference keys. A listener registered in the constructor records the length of each string
 * value written into a second preference file, and getStringPreference cuts later reads to that
 * length. The same listener passes changes of the analytics switch on to the analytics interactor
 * and the analytics offer popup. Many check methods read a flag and set it in one step, so their
 * first call answers differently from later ones. Storage changes are staged under a separate key
 * and compared with the value read at construction.
 */
package com.mitavik.mobile.lingvo.application.model;

import static com.mitavik.mobile.lingvo.application.LingvoApplication.getContext;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.application.AnalyticsInteractor;
import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.PremiumFeature;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Subscription;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionSet;
import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;
import com.mitavik.mobile.lingvo.translation.text.TextSize;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Holds application settings backed by the default SharedPreferences. Current storage, localization,
 * theme, split screen and user id are read once in the constructor; the other getters read the
 * preferences on every call.
 */
public final class ApplicationState {
    /**
     * Created by getInstance on first use; the analytics handler in the listener reads state
     * through this instance rather than through the object that owns the listener.
     */
    public static ApplicationState instance;

    /**
     * Set true by currentVersionIsStartedFirstTime when the saved version is nonzero and below
     * 206; nothing in this class sets it back to false.
     */
    public static boolean mCurrentVersionIsFirstRelabelledVersion;
    /**
     * Set true whenever currentVersionIsStartedFirstTime finds a saved version other than 208.
     */
    public static boolean mCurrentVersionIsStartedFirstTime;

    public boolean toSuggestMorphologyUpdateInCurrentSession = true;

    /**
     * Resolved once from resources; the listener compares every changed key against it.
     */
    public final String ANALYTICS_PREFERENCE_KEY = getString(R.string.key_analytics);
    public final String internalStorage = getString(R.string.key_internal_storage);
    /**
     * Held in a field because SharedPreferences keeps registered listeners only through weak
     * references; without this strong reference the listener could be collected and stop tracking
     * lengths.
     */
    public final OnSharedPreferenceChangeListener preferenceListener = new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Runs for every changed key; the analytics handler then returns early for all keys
            // but the analytics one.
            keepStringPreferenceValueLength(preferences, key);
            handleAnalyticsStateChange(key);
        }

        public final void handleAnalyticsStateChange(String key) {
            if (!ANALYTICS_PREFERENCE_KEY.equals(key)) return;

            // Read fresh from preferences, so it is the value just written; false when the key is
            // unset.
            boolean analyticsIsEnabled = getInstance().analyticsIsEnabled();
            AnalyticsInteractor.getInstance().manageAnalytics(analyticsIsEnabled);

            // Turning analytics on finishes the analytics offer popup, turning it off only pauses
            // it, in both cases after the interactor has been told the new state.
            if (analyticsIsEnabled) {
                PopupManagers.getInstance().analyticsOfferManager.finish();
            } else {
                PopupManagers.getInstance().analyticsOfferManager.pause();
            }
        }

        // Saves the current length of a string preference under the same key in the StringLengths
        // file, which getStringPreference uses as a cap on later reads. A removed key reads as
        // null here and records -1, which getStringPreference treats as no limit.
        public final void keepStringPreferenceValueLength(SharedPreferences preferences, String key) {
            String stringPreferenceValue;

            try {
                stringPreferenceValue = preferences.getString(key, null);
            } catch (ClassCastException e) {
                return;
            }

            int stringPreferenceValueLength = stringPreferenceValue != null ? stringPreferenceValue.length() : -1;
            stringLengthPreferences
                .edit()
                .putInt(key, stringPreferenceValueLength)
                .apply();
        }
    };
    /**
     * Sentinel default for the external translation direction; an unset key reads as this text.
     */
    public final String UNDEFINED_EXTERNAL_TRANSLATION_DIRECTION =
        getString(R.string.preferenceValueNotSelectedExternalTranslationDirection);

    public final String currentStorage;
    public final Localization localization;
    public final Theme theme;
    public final String userId;

    /**
     * Consumed by the first call to checkIfDrawerHasNewInformationForUser.
     */
    public boolean applicationIsBeingStarted = true;
    public boolean dictionaryInstallationWasSuggestedInCurrentSession = false;
    public boolean toSplitScreen;
    /**
     * Field initializers run in textual order before the constructor body, so both preference
     * files are open by the time the constructor reads them.
     */
    public final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    public final SharedPreferences stringLengthPreferences =
        getContext().getSharedPreferences("StringLengths", Context.MODE_PRIVATE);

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ApplicationState getInstance() {
        if (instance == null) instance = new ApplicationState();
        return instance;
    }

    public ApplicationState() {
        // Migrates the obsolete stress flag first, before XML defaults are applied and before the
        // listener is registered.
        tryToKeepObsoletePreferences();
        // readAgain true makes the XML defaults be read on every start; setDefaultValues fills
        // only keys without a value, so choices the user made stay.
        PreferenceManager.setDefaultValues(getContext(), R.xml.preferences_appearance, true);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        // Falls back to the internal storage when no storage has been saved.
        currentStorage = getStringPreference(R.string.key_current_storage, getInternalStorage());
        // getByKey throws IllegalArgumentException if the stored text matches no Localization key,
        // which would fail construction.
        localization = Localization.getByKey(getStringPreference(R.string.preferenceKeyLocalization, R.string.preferenceValueLocalizationSystem));
        toSplitScreen = getBooleanPreference(R.string.preferenceKeyToSplitScreen, false);
        // Crashlytics is told the split state at startup; enableSplitScreen repeats this when it
        // turns splitting on.
        CrashlyticsInteractor.getInstance().indicateScreenSplitting(toSplitScreen);
        // Theme.valueOf needs the stored text to equal a constant name such as Light; any other
        // text throws IllegalArgumentException.
        theme = Theme.valueOf(getStringPreference(R.string.preferenceKeyTheme, R.string.preferenceValueThemeLight));
        // Empty string when no id has been saved yet.
        userId = getStringPreference(R.string.preferenceKeyUserId, "");
    }

    public boolean analyticsIsEnabled() {
        return getBooleanPreference(R.string.key_analytics, false);
    }

    /**
     * Returns this so calls can be chained, as manageAnalytics and setBooleanPreference also
     * allow.
     */
    public ApplicationState applyCustomerConsent() {
        setBooleanPreference(R.string.key_customer_consent, true);
        return this;
    }

    public boolean checkIfAutofocusWarningWasShown() {
        return checkIfActionWasPerformedOnce(R.string.preferenceKeyAutofocusWarningWasShown);
    }

    public boolean checkIfClipboardTranslatedPromptWasShown() {
        return checkIfActionWasPerformedOnce(R.string.key_clipboard_translation_prompt);
    }

    /**
     * @return {@code true} if current session already has suggestion related to dictionary installation
     */
    public boolean checkIfDictionaryInstallationWasSuggestedInCurrentSession() {
        // In memory only: the first call on an instance returns false and sets the field, every
        // later call returns true, and nothing survives a restart.
        boolean dictionaryInstallationWasSuggestedInCurrentSession = this.dictionaryInstallationWasSuggestedInCurrentSession;
        if (!dictionaryInstallationWasSuggestedInCurrentSession) this.dictionaryInstallationWasSuggestedInCurrentSession = true;
        return dictionaryInstallationWasSuggestedInCurrentSession;
    }

    /**
     * Checks if there is new information in the Drawer for the user.
     * The information is shown only once.
     * @return {@code true} only on the first call after application is started and if the information wasn't shown yet
     */
    public boolean checkIfDrawerHasNewInformationForUser() {
        // First call after start: with the shown flag unset it returns true and sets the flag;
        // with the flag already set it returns false.
        if (applicationIsBeingStarted) {
            applicationIsBeingStarted = false;
            return !checkIfActionWasPerformedOnce(R.string.preferenceKeyInformationInDrawerWasShown);
        }
        else {
            // Later calls still set the shown flag and return false whatever it held.
            checkIfActionWasPerformedOnce(R.string.preferenceKeyInformationInDrawerWasShown);
            return false;
        }
    }

    public boolean checkIfImageTranslationTipWasShown() {
        return checkIfActionWasPerformedOnce(R.string.key_tip_phototranslation);
    }

    public boolean checkIfMorphologiesAreVerified() {
        return checkIfActionWasPerformedOnce(R.string.preferenceKeyMorphologiesAreChecked);
    }

    public boolean checkIfVideoTranslationFocusTipWasShown() {
        return checkIfActionWasPerformedOnce(R.string.key_tip_focus);
    }

    public boolean checkIfVideoTranslationIntroTipsWereShown() {
        return checkIfActionWasPerformedOnce(R.string.key_tip_livetranslation);
    }

    /**
     * commit() writes synchronously, unlike the apply() used by the setters, so the staged storage
     * is on disk when this returns; the currentStorage field itself does not change.
     */
    public void commitStorageChange() {
        preferences.edit().putString(getString(R.string.key_current_storage), getNewStorage()).commit();
    }

    /**
     * True only when the CONJUGATOR subscription set exists, has a selected subscription and that
     * subscription is PURCHASED; each missing step gives false.
     */
    public boolean conjugatorIsEnabled() {
        ProductRepository productRepository = ProductRepository.getInstance();
        SubscriptionSet subscriptionSet = productRepository.getSubscriptionSetById(PremiumFeature.CONJUGATOR.subscriptionSetId);
        if (subscriptionSet == null) return false;

        Subscription selectedSubscription = subscriptionSet.getSelectedSubscription();
        return selectedSubscription != null && selectedSubscription.getState() == SubscriptionState.PURCHASED;
    }

    public boolean currentVersionIsStartedFirstTime() {
        // 0 means no version was saved, as on a fresh install.
        int previousSavedAppVersion = getIntegerPreference(R.string.preferenceKeyCurrentVersion, 0);
        // Already at 208: no flag is touched and false is returned.
        if (previousSavedAppVersion == 208) return false;

        // Clears the recovered flag for saved 185 or 186, so purchasesShouldBeRecovered then
        // returns true.
        if (previousSavedAppVersion == 185 || previousSavedAppVersion == 186) {
            setBooleanPreference(R.string.preferenceKeyPurchasesAreRecovered, false);
        }

        // Upgrades from versions before 206 have to ask for the customer consent again
        if (previousSavedAppVersion != 0 && previousSavedAppVersion < 206) {
            // Trace for saved 185: recovered flag cleared, relabelled flag set, consent cleared,
            // 208 saved, drawer info marked shown, true returned. For saved 0 only the last three
            // steps run.
            mCurrentVersionIsFirstRelabelledVersion = true;
            setBooleanPreference(R.string.key_customer_consent, false);
        }

        setIntegerPreference(R.string.preferenceKeyCurrentVersion, 208);
        // With this flag set, checkIfDrawerHasNewInformationForUser reports nothing on this start.
        setBooleanPreference(R.string.preferenceKeyInformationInDrawerWasShown, true);
        // The assignment leaves the static flag true for the rest of the process.
        return mCurrentVersionIsStartedFirstTime = true;
    }

    public boolean customerConsentIsGot() {
        return getBooleanPreference(R.string.key_customer_consent, false);
    }

    public void enableSplitScreen() {
        // The field and the preference are updated together, so toSplitScreen() reflects the
        // change at once.
        toSplitScreen = true;
        setBooleanPreference(R.string.preferenceKeyToSplitScreen, true);
        CrashlyticsInteractor.getInstance().indicateScreenSplitting(true);
    }

    public boolean externalTranslationDirectionIsUndefined() {
        // getExternalTranslationDirection falls back to this sentinel, so an unset key counts as
        // undefined.
        return getExternalTranslationDirection().equals(UNDEFINED_EXTERNAL_TRANSLATION_DIRECTION);
    }

    @NotNull
    public Language getApplicationLanguage() {
        try {
            // Falls back to English when getByCode rejects the device language with
            // IllegalArgumentException.
            return Language.getByCode(Locale.getDefault().getLanguage());
        } catch (IllegalArgumentException e) {
            return Language.ENGLISH;
        }
    }

    public Scenario getCurrentScenario() {
        // The scenario is stored by constant name; unset reads NO, and a name matching no constant
        // throws from valueOf.
        return Scenario.valueOf(getStringPreference(R.string.preferenceKeyCurrentScenario, Scenario.NO.name()));
    }

    public String getCurrentStorage() {
        return currentStorage;
    }

    public String getExternalTranslationDirection() {
        return getStringPreference(R.string.preferenceKeyExternalTranslationDirection, UNDEFINED_EXTERNAL_TRANSLATION_DIRECTION);
    }

    public String getInternalStorage() {
        return internalStorage;
    }

    public String getLastTextCopiedToClipboard() {
        return getStringPreference(R.string.preferenceKeyLastTextCopiedToClipboard, "");
    }

    public Localization getLocalization() {
        return localization;
    }

    /** Read on each call, so the settings screen sees the storage just chosen. */
    public String getNewStorage() {
        return getStringPreference(R.string.key_new_storage, getInternalStorage());
    }

    public boolean getParticipationInTests() {
        return getBooleanPreference(R.string.preferenceKeyUserTakesPartInTests, false);
    }

    public String getStressIndication() {
        // The default is a resource id, so an unset key reads the text of key_no_stress.
        return getStringPreference(R.string.key_stress, R.string.key_no_stress);
    }

    public Theme getTheme() {
        return theme;
    }

    public int getTranslationContentScale() {
        // 100 when unset; setTranslationContentScale stores any int without a range check.
        return getIntegerPreference(R.string.key_card_text_scale, 100);
    }

    @NotNull
    public TextSize getTranslationListTextSize() {
        // Unset reads the medium text size value, which TextSize.getFromString converts.
        return TextSize.getFromString(getStringPreference(R.string.preferenceKeyTranslationListTextSize, R.string.preferenceValueTranslationListMediumTextSize));
    }

    public String getUserId() {
        return userId;
    }

    public void indicateNewInformationForUserInDrawer() {
        setBooleanPreference(R.string.preferenceKeyInformationInDrawerWasShown, false);
    }

    public boolean inflectedFormsAreDefaultResult() {
        // A stored true holds only while the conjugator is purchased. Example: stored true with no
        // purchase clears the preference and returns false.
        boolean defaultTranslationResult = getBooleanPreference(R.string.preferenceKeyDefaultTranslationResult, false);
        if (defaultTranslationResult && !conjugatorIsEnabled()) {
            setBooleanPreference(R.string.preferenceKeyDefaultTranslationResult, false);
            defaultTranslationResult = false;
        }

        return defaultTranslationResult;
    }

    public boolean installedMorphologiesAreActual() {
        // Only the exact text "84" counts as actual; an unset key reads "61" and is therefore not
        // actual until markInstalledMorphologiesAsActual writes "84".
        return "84".equals(getStringPreference(R.string.preferenceKeyMorphologyVersion, "61"));
    }

    public void keepCurrentTranslationDirection() {
        // Stores the direction's toString() form, which restoreCurrentTranslationDirection parses
        // back.
        setStringPreference(R.string.preferenceKeyCurrentTranslationDirection, Engine.getInstance().getCurrentTranslationDirection().toString());
    }

    public ApplicationState manageAnalytics(boolean mode) {
        setBooleanPreference(R.string.key_analytics, mode);
        return this;
    }

    public void managePurchaseRecovery(boolean mode) {
        // Stored inverted: managePurchaseRecovery(true) writes recovered as false, so
        // purchasesShouldBeRecovered then returns true.
        setBooleanPreference(R.string.preferenceKeyPurchasesAreRecovered, !mode);
    }

    public void managePushes(boolean mode) {
        setBooleanPreference(R.string.preferenceKeyToEnablePushes, mode);
    }

    public void manageTranslationView(boolean toShowExamples) {
        setBooleanPreference(R.string.preferenceKeyToShowExamplesOfUseInTranslation, toShowExamples);
    }

    public void markInstalledMorphologiesAsActual() {
        setStringPreference(R.string.preferenceKeyMorphologyVersion, "84");
    }

    public boolean purchasesShouldBeRecovered() {
        // An unset flag reads as not recovered, so this is true on a fresh install.
        return !getBooleanPreference(R.string.preferenceKeyPurchasesAreRecovered, false);
    }

    public boolean pushesAreEnabled() {
        // Pushes count as enabled when the key is unset.
        return getBooleanPreference(R.string.preferenceKeyToEnablePushes, true);
    }

    public boolean instantTranslationIsEnabled() {
        // Instant translation counts as enabled when the key is unset.
        return getBooleanPreference(R.string.preferenceKeyToEnableTranslate, true);
    }

    public void registerPreferenceListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void resetExternalTranslationDirection() {
        setStringPreference(R.string.preferenceKeyExternalTranslationDirection, TranslationDirection.ANY.toString());
    }

    /**
     * Tries to restore saved translation direction to {@link com.mitavik.mobile.lingvo.engine.Engine}.
     * Silently does nothing if direction can't be restored by some reason.
     */
    public void restoreCurrentTranslationDirection() {
        String directionDescription = Engine.getInstance().getCurrentTranslationDirection().toString();
        // Falls back to the current direction, so an unset key stops at the equality check below
        // and changes nothing.
        String savedTranslationDirection = getStringPreference(R.string.preferenceKeyCurrentTranslationDirection, directionDescription);

        // Don't restore direction if saved direction is current direction
        if (savedTranslationDirection.equals(directionDescription)) return;

        // The saved text must split on whitespace into exactly two parts, each an integer id; for
        // example "3 7" gives Language.getById(3) and Language.getById(7). Any other part count
        // returns quietly.
        String[] languagesIds = savedTranslationDirection.split("\\s");
        if (languagesIds.length != 2) return;

        try {
            TranslationDirection translationDirection = new TranslationDirection(
                Language.getById(Integer.parseInt(languagesIds[0])), Language.getById(Integer.parseInt(languagesIds[1])));
            Engine.getInstance().setCurrentTranslationDirection(translationDirection);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void rollbackStorageChange() {
        // Copies the value read at construction back into the staged key, so
        // storageShouldBeChanged becomes false.
        setStringPreference(R.string.key_new_storage, currentStorage);
    }

    public boolean selectedTextTranslationIsEnabled() {
        // Counts as enabled when the key is unset.
        return getBooleanPreference(R.string.preferenceKeyToTranslateSelectedText, true);
    }

    public void setCurrentScenario(@NonNull Scenario scenario) {
        setStringPreference(R.string.preferenceKeyCurrentScenario, scenario.name());
    }

    public void setLastTextCopiedToClipboard(String text) {
        setStringPreference(R.string.preferenceKeyLastTextCopiedToClipboard, text);
    }

    public void setParticipationInTests(boolean isParticipates) {
        setBooleanPreference(R.string.preferenceKeyUserTakesPartInTests, isParticipates);
    }

    public void setTranslationContentScale(int scale) {
        setIntegerPreference(R.string.key_card_text_scale, scale);
    }

    public void setUserId(@NonNull String userId) {
        // Writes only the preference; getUserId keeps returning the value read in the constructor.
        setStringPreference(R.string.preferenceKeyUserId, userId);
    }

    public boolean storageShouldBeChanged() {
        // The current storage is the one read at construction: a committed change applies from
        // the next start.
        return !getNewStorage().equals(currentStorage);
    }

    public void switchDefaultTranslationResult() {
        // Toggles the effective value: without a purchased conjugator the read first clears a
        // stored true, then true is written.
        setBooleanPreference(R.string.preferenceKeyDefaultTranslationResult, !inflectedFormsAreDefaultResult());
    }

    public boolean toShowExamplesOfUseInTranslation() {
        return getBooleanPreference(R.string.preferenceKeyToShowExamplesOfUseInTranslation, true);
    }

    public boolean toSplitScreen() {
        // Cached field set at construction and by enableSplitScreen, not reread from preferences.
        return toSplitScreen;
    }

    public boolean toTranslateClipboardOnApplicationResume() {
        return getBooleanPreference(R.string.preferenceKeyToTranslateClipboardOnAppResuming, false);
    }

    public boolean toTranslateClipboardViaNotification() {
        return getBooleanPreference(R.string.preferenceKeyToTranslateClipboardViaNotification, false);
    }

    /**
     * @return {@code false} if passed promocode is empty or was already applied
     */
    public boolean tryToApplyPromocodeDeeplink(@NotNull String promocode) {
        // An empty code is rejected before preferences are touched. Otherwise the code is added to
        // the copied set under the literal key "deeplink"; HashSet.add returns false for a code
        // already present, so a repeat returns false without a write.
        if (promocode.isEmpty()) {
            return false;
        }

        // A copy is needed: changes of the set returned by SharedPreferences are not persisted
        Set<String> deeplinks = new HashSet<>(preferences.getStringSet("deeplink", new HashSet<>()));
        //noinspection ConstantConditions
        if (deeplinks.add(promocode)) preferences.edit()
            .putStringSet("deeplink", deeplinks)
            .apply();
        else return false;

        // Reached only after a new code was added and saved.
        return true;
    }

    public void unregisterPreferenceListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @return {@code true} if action was already performed before
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean checkIfActionWasPerformedOnce(@StringRes int prefsKeyId) {
        // First call for a key reads false, writes true and returns false; every later call
        // returns true. An unset key counts as not performed.
        boolean actionWasPerformed = getBooleanPreference(prefsKeyId, false);
        if (!actionWasPerformed) setBooleanPreference(prefsKeyId, true);
        return actionWasPerformed;
    }

    public final boolean getBooleanPreference(@StringRes int prefsKeyId, boolean defaultValue) {
        // The key text is resolved from resources on each call through the application context.
        return preferences.getBoolean(getString(prefsKeyId), defaultValue);
    }

    public final int getIntegerPreference(@StringRes int prefsKeyId, int defaultValue) {
        return preferences.getInt(getString(prefsKeyId), defaultValue);
    }

    public final String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    /**
     * The default is given as a resource id and resolved to its text before the lookup.
     */
    public final String getStringPreference(@StringRes int preferenceKeyId, @StringRes int defaultValueId) {
        return getStringPreference(preferenceKeyId, getString(defaultValueId));
    }

    public final String getStringPreference(@StringRes int preferenceKeyId, @NonNull String defaultValue) {
        String preferenceKey = getString(preferenceKeyId);
        String preferenceValue = preferences.getString(preferenceKey, defaultValue);

        // -1, either recorded or because no entry exists, means the value is returned whole.
        // Example: stored "abcdef" with recorded length 4 returns "abcd"; with 10 it returns
        // "abcdef".
        int preferenceValueLength = stringLengthPreferences.getInt(preferenceKey, -1);
        if (preferenceValueLength == -1) return preferenceValue;

        return preferenceValue.length() < preferenceValueLength ? preferenceValue :
                preferenceValue.substring(0, preferenceValueLength);
    }

    public final void tryToKeepObsoletePreferences() {
        // An unset obsolete flag counts as enabled.
        boolean obsoleteStressIndicationWasEnabled = getBooleanPreference(R.string.preferenceKeyObsoleteToIndicateStress, true);
        // An empty or unset stress value counts as not chosen yet.
        boolean newStressIndicationWasNotYetSetManually = getStringPreference(R.string.key_stress, "").equals("");
        // Example: with both keys unset the stress key gets the coloured stress text; an obsolete
        // flag explicitly set to false leaves it untouched.
        if (newStressIndicationWasNotYetSetManually && obsoleteStressIndicationWasEnabled) {
            setStringPreference(R.string.key_stress, getString(R.string.key_colored_stress));
        }
    }

    public final ApplicationState setBooleanPreference(@StringRes int prefsKeyId, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background;
        // returns this for chaining.
        preferences.edit().putBoolean(getString(prefsKeyId), value).apply();
        return this;
    }

    public final void setIntegerPreference(@StringRes int prefsKeyId, int value) {
        preferences.edit().putInt(getString(prefsKeyId), value).apply();
    }

    public final void setStringPreference(@StringRes int prefsKeyId, @NonNull String value) {
        preferences.edit().putString(getString(prefsKeyId), value).apply();
    }
}
