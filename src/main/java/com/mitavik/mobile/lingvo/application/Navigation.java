/*
 * Builds and starts the intents that move the user between the application's screens and the
 * system settings, from a single lazily created instance. Activity screens reached through
 * createNavigationActivityIntent or newTaskIfNeeded get FLAG_ACTIVITY_NEW_TASK when the context is
 * an Application, and navigation screens otherwise get FLAG_ACTIVITY_REORDER_TO_FRONT.
 * performAction turns an Action and its string parameter into one of these starts, and can also
 * start a scenario through ScenarioManager. tryToShowSplash and intentIsForwardedHere work as a
 * pair: the first tags a forwarded intent with a per-process token, and the second checks for that
 * token.
 */
package com.mitavik.mobile.lingvo.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mitavik.mobile.lingvo.accessory.about.AboutActivity;
import com.mitavik.mobile.lingvo.accessory.onboarding.OnboardingActivity;
import com.mitavik.mobile.lingvo.accessory.settings.SettingsActivity;
import com.mitavik.mobile.lingvo.accessory.splash.SplashActivity;
import com.mitavik.mobile.lingvo.accessory.storage.StorageActivity;
import com.mitavik.mobile.lingvo.application.model.Action;
import com.mitavik.mobile.lingvo.application.model.Scenario;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.communication.announcements.MarketingActivity;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.packages.PackageActivity;
import com.mitavik.mobile.lingvo.shop.promocode.PromocodeActivity;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseRecoveryActivity;
import com.mitavik.mobile.lingvo.translation.dictionaries.DictionaryActivity;
import com.mitavik.mobile.lingvo.translation.graphics.images.ImageTranslationActivity;
import com.mitavik.mobile.lingvo.translation.graphics.video.VideoTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.RestorationAction;
import com.mitavik.mobile.lingvo.ui.navigation.NavigationActivity;

import java.util.UUID;

public final class Navigation {

    // Constants

    public static String KEY_CURRENT_ACTIVITY_IS_ALIVE =
            "KEY_CURRENT_ACTIVITY_IS_ALIVE";

    // A splash intent that carries this process's token was forwarded here, not sent by another app.
    private static final String KEY_FORWARDING_TOKEN = "KEY_FORWARDING_TOKEN";
    /**
     * Generated once when the class loads, so each process has its own value, and only an intent
     * built by tryToShowSplash in this same process can carry it.
     */
    private static final String FORWARDING_TOKEN = UUID.randomUUID().toString();

    // Static fields

    public static Navigation instance;

    // Static methods

    public static synchronized Navigation getInstance() {
        if (instance == null) {
            instance = new Navigation();
        }

        return instance;
    }

    // Public methods

    public void changeStorage(Context context) {
        // Routed through newTaskIfNeeded, so a call made with an Application context still gets
        // the FLAG_ACTIVITY_NEW_TASK it needs.
        context.startActivity(newTaskIfNeeded(context, new Intent(context,
                StorageActivity.class)));
    }

    public void closeApplication() {
        // Ends the whole process with status 0, not just the current activity.
        Runtime.getRuntime().exit(0);
    }

    public Intent getApplicationLaunchIntent(Context context) {
        // Same shape as a launcher intent (ACTION_MAIN plus CATEGORY_LAUNCHER) aimed at the splash
        // screen; NEW_TASK is always added, so any context can start it.
        Intent result = new Intent(context, SplashActivity.class);
        result.setAction(Intent.ACTION_MAIN);
        result.addCategory(Intent.CATEGORY_LAUNCHER);

        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return result;
    }

    public void initiateActivation(Context context, String serialNumber) {
        Intent intent = new Intent(context, PromocodeActivity.class);
        // The serial number travels in the standard EXTRA_TEXT extra.
        intent.putExtra(Intent.EXTRA_TEXT, serialNumber);
        context.startActivity(newTaskIfNeeded(context, intent));
    }

    public void launchApplication(Context context) {
        context.startActivity(getApplicationLaunchIntent(context));
    }

    public void performAction(Context context,
                              Action action, String parameter, Scenario scenario) {
        // The meaning of parameter depends on the action: a serial number, a URL, a package id or
        // a promotion name; scenario is read only for SHOW_PROMOTION_PACKAGES.
        switch (action) {
            case ACTIVATE_SERIAL_NUMBER:
                initiateActivation(context, parameter);
                break;

            case OPEN_LINK:
                openLink(context, parameter);
                break;

            case SHOW_PACKAGE:
                showPackage(context, parameter);
                break;

            case SHOW_PROMOTION_PACKAGES:
                // Promotion.NONE is supplied as the default for getByName.
                Promotion promotion = Promotion.getByName(parameter, Promotion.NONE);
                showPromotionPackages(context, promotion);
                // The scenario is started only for SALE, after the package screen has been
                // requested; other promotions leave the current scenario unchanged.
                if (promotion == Promotion.SALE) {
                    ScenarioManager.getInstance().startScenario(scenario);
                }
                break;

            default:
                // Any Action constant without a case here throws instead of being silently
                // ignored.
                throw new IllegalArgumentException("Not handled action " + action);
        }
    }

    public void recoveryPurchases(Context context) {
        context.startActivity(newTaskIfNeeded(context, new Intent(context, PurchaseRecoveryActivity.class)));
    }

    public void restartApplication(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the splash the root of a fresh task; the start
        // request is issued before closeApplication ends the process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        closeApplication();
    }

    public void showApplicationDetails(Context context) {
        // Open application details:
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name is fixed in the URI rather than read from the context.
        intent.setData(Uri.parse("package:com.mitavik.mobile.lingvo.market"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // A null result means no activity handles the details screen, so this falls back to the
        // applications list, which in turn shows a message when that is also missing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            showApplicationsSettings(context);
        }
    }

    public void showOnboarding(Context context) {
        // No NEW_TASK flag is added here, so callers should pass an activity context.
        context.startActivity(new Intent(context, OnboardingActivity.class));
    }

    public void showPackages(Context context) {
        context.startActivity(createPackageIntent(context));
    }

    public void showPromotionPackages(Context context, Promotion promotion) {
        Intent intent = createPackageIntent(context);
        // The Promotion enum goes in as a Serializable extra under KEY_PROMOTION.
        intent.putExtra("KEY_PROMOTION", promotion);
        context.startActivity(intent);
    }

    public void showSettingsForResult(BaseActivity currentActivity) {
        Intent intent = new Intent(currentActivity,
                SettingsActivity.class);
        // The calling activity's own launch intent is nested in EXTRA_INTENT for the settings
        // screen.
        intent.putExtra(Intent.EXTRA_INTENT, currentActivity.getIntent());
        currentActivity.startActivity(intent);
    }

    public void showTextTranslation(Context context) {
        Intent intent = createTranslationIntent(context);
        context.startActivity(intent);
    }

    public void translateText(Context context, String translatedText, boolean textIsFromClipboard) {
        Intent intent = createTranslationIntent(context);
        intent.putExtra("KEY_TRANSLATED_TEXT", translatedText);
        intent.putExtra("KEY_TEXT_IS_FROM_CLIPBOARD", textIsFromClipboard);
        context.startActivity(intent);
    }

    public boolean tryToNavigateFromDrawer(Context context, int navigationItemId) {
        // A null class means the menu item id has no screen mapped, and false tells the caller the
        // item was not handled here.
        Class<? extends BaseActivity> activityClass = getInstance().getActivityClassToNavigate(navigationItemId);
        if (activityClass == null) {
            return false;
        }

        Intent intent;
        // NavigationActivity subclasses get the REORDER_TO_FRONT or NEW_TASK flag from
        // createNavigationActivityIntent; any other activity gets a plain intent with no flags.
        if (NavigationActivity.class.isAssignableFrom(activityClass)) {
            Class<? extends NavigationActivity> navigationActivityClass = activityClass.asSubclass(NavigationActivity.class);
            intent = createNavigationActivityIntent(context, navigationActivityClass);
        } else {
            intent = new Intent(context, activityClass);
        }

        context.startActivity(intent);
        return true;
    }

    public void tryToShowMarketingAnnouncement(BaseActivity currentActivity) {
        // Keeps a second marketing screen from being stacked on top of the one already shown.
        if (currentActivity instanceof MarketingActivity) {
            return;
        }

        currentActivity.startActivity(new Intent(currentActivity,
                MarketingActivity.class));
    }

    public boolean tryToShowSplash(BaseActivity currentActivity) {
        // Returning false tells the caller that no splash was started because the splash is
        // already current.
        if (currentActivity instanceof SplashActivity) {
            return false;
        }

        Intent intent = new Intent(currentActivity, SplashActivity.class);
        // The flag is true unless the activity must be created again; for CREATE_AGAIN it is
        // false, and the intent also carries the original intent and the forwarding token.
        intent.putExtra(KEY_CURRENT_ACTIVITY_IS_ALIVE,
                currentActivity.getRestorationAction() != RestorationAction.CREATE_AGAIN);

        // Pass the original intent on when the activity is to be created again
        if (currentActivity.getRestorationAction() == RestorationAction.CREATE_AGAIN) {
            intent.putExtra(Intent.EXTRA_INTENT, currentActivity.getIntent());
            intent.putExtra(KEY_FORWARDING_TOKEN, FORWARDING_TOKEN);
        }

        currentActivity.startActivity(intent);
        return true;
    }

    public boolean intentIsForwardedHere(Intent splashIntent) {
        // Calling equals on the constant means a missing extra yields false instead of throwing,
        // and so does any other token, for example one from an earlier process.
        return FORWARDING_TOKEN.equals(splashIntent.getStringExtra(KEY_FORWARDING_TOKEN));
    }

    // Helper methods

    public final Intent createNavigationActivityIntent(Context context, Class<? extends NavigationActivity> navigationActivityClass) {
        Intent result = new Intent(context, navigationActivityClass);

        // Only an Application instance counts as a non-activity context here; any other Context
        // takes the REORDER_TO_FRONT branch.
        if (context instanceof Application) {
            // A non-activity context needs a new task
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Brings an existing instance to the front
            result.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        return result;
    }

    /** An activity started from a non-activity context needs a new task. */
    public final Intent newTaskIfNeeded(Context context, Intent intent) {
        // The same intent object is changed and returned, so the call can be wrapped inline around
        // a new Intent.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public final Intent createPackageIntent(Context context) {
        return createNavigationActivityIntent(context, PackageActivity.class);
    }

    public final Intent createTranslationIntent(Context context) {
        return createNavigationActivityIntent(context, TextTranslationActivity.class);
    }

    public final Class<? extends BaseActivity> getActivityClassToNavigate(int navigationItemId) {
        // Maps drawer menu ids to screens; any other id gives null, which makes
        // tryToNavigateFromDrawer return false.
        switch (navigationItemId) {
            case R.id.allDictionaries:
                return PackageActivity.class;

            case R.id.installedDictionaries:
                return DictionaryActivity.class;

            case R.id.textTranslation:
                return TextTranslationActivity.class;

            case R.id.imageTranslation:
                return ImageTranslationActivity.class;

            case R.id.videoTranslation:
                return VideoTranslationActivity.class;

            case R.id.settings:
                return SettingsActivity.class;

            case R.id.about:
                return AboutActivity.class;

            default:
                return null;
        }
    }

    public final void openLink(Context context, String url) {
        // The URL string is parsed as it is and handed to whichever app handles ACTION_VIEW for
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context instanceof Application) {
            // A non-activity context needs a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public final void showApplicationsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        // NEW_TASK with MULTIPLE_TASK opens the system screen in a task separate from the
        // application's own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // Shown when the device has no activity for the applications list.
            UserCommunication.getInstance().showMessage(R.string.messageNoApplicationsSettings);
        }
    }

    public final void showPackage(Context context, String packageId) {
        Intent intent = createPackageIntent(context);
        // The package id is added as an extra on the package screen intent built above.
        intent.putExtra("KEY_PACKAGE_ID", packageId);
        context.startActivity(intent);
    }
}
