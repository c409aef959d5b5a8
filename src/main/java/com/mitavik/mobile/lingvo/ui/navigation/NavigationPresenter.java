/*
 * Presenter shared by the navigation-drawer screens. It keeps the drawer and option menu in step
 * with announcements, installed languages, shop products and purchase setup, and it carries out
 * drawer commands such as sharing, rating and emailing support. The constructor registers
 * observers with the product, language, announcement and purchase singletons, and onCleared
 * removes the product, language and announcement ones. Each observer either forwards a
 * NavigationActivity.Element kind to updateDisposableViewElement or refreshes the menu. Drawer
 * clicks go first to Navigation and then to handleCommandFromNavigationMenu, which builds and
 * starts the intents for the remaining commands.
 */
package com.mitavik.mobile.lingvo.ui.navigation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.core.os.ConfigurationCompat;

import com.mitavik.mobile.lingvo.accessory.html_view.HtmlViewActivity;
import com.mitavik.mobile.lingvo.application.AnalyticsInteractor;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.communication.announcements.Announcement;
import com.mitavik.mobile.lingvo.communication.announcements.AnnouncementObserver;
import com.mitavik.mobile.lingvo.communication.announcements.Announcements;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalChannel;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.LanguageRepository;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.ProductLoadObserver;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.model.states.StateObserver;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseHelper;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.tools.network.NetworkUtils;
import com.mitavik.mobile.lingvo.translation.dictionaries.DictionaryActivity;
import com.mitavik.mobile.lingvo.translation.graphics.GraphicTranslationActivity;
import com.mitavik.mobile.lingvo.translation.graphics.video.camera.CameraManager;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public abstract class NavigationPresenter extends ClipboardPresenter {

    /**
     * Each change to announcements is passed on as an ANNOUNCEMENT_CHANGE element for the attached
     * view.
     */
    public final AnnouncementObserver announcementObserver = new AnnouncementObserver() {
        @Override
        public void onChange() {
            updateDisposableViewElement(NavigationActivity.Element.ANNOUNCEMENT_CHANGE);
        }
    };
    /**
     * Changes to the language set are passed on as a DICTIONARY_CHANGE element.
     */
    public final LanguageRepository.Observer languageObserver = new LanguageRepository.Observer() {
        @Override
        public void onChange() {
            updateDisposableViewElement(NavigationActivity.Element.DICTIONARY_CHANGE);
        }
    };
    /**
     * A successful product load is reported as PACKAGE_CHANGE, whatever productCount is, including
     * zero.
     */
    public final ProductLoadObserver productLoadObserver = new ProductLoadObserver() {
        @Override
        public void onSuccess(int productCount) {
            updateDisposableViewElement(NavigationActivity.Element.PACKAGE_CHANGE);
        }
    };
    /**
     * Purchase setup can finish while no view is attached, so the menu refresh runs only when
     * getActivity() is non-null. It runs whether success is true or false.
     */
    public final PurchaseHelper.InitializationObserver purchaseObserver = new PurchaseHelper.InitializationObserver() {
        @Override
        public void onCompletion(boolean success) {
            if (getActivity() != null) {
                getActivity().updateOptionalMenuItems();
            }
        }
    };
    /**
     * Product state changes share the PACKAGE_CHANGE element with product loads, so both paths
     * refresh the same part of the view.
     */
    public final StateObserver stateObserver = new StateObserver() {
        @Override
        public void onStateChange() {
            updateDisposableViewElement(NavigationActivity.Element.PACKAGE_CHANGE);
        }
    };

    public NavigationPresenter() {
        // The false argument to registerLoadObserver is passed as given. Observers are registered
        // here, in the constructor, so they are in place before any view attaches.
        ProductRepository.getInstance().registerLoadObserver(productLoadObserver, false);
        ProductRepository.getInstance().registerStateObserver(stateObserver);
        LanguageRepository.getInstance().registerObserver(languageObserver);
        Announcements.getInstance().registerObserver(announcementObserver);
        PurchaseHelper.registerDisposableObserver(purchaseObserver);
    }

    @Override
    public NavigationActivity getActivity() {
        // The attached view must be a NavigationActivity; any other view type makes this cast
        // throw ClassCastException. While no view is attached, the result is null.
        return (NavigationActivity) view;
    }

    @Override
    public void onCleared() {
        // The superclass clean-up runs first, and then this presenter detaches its listeners from
        // the singletons so they no longer call back into it.
        super.onCleared();
        Announcements.getInstance().unregisterObserver(announcementObserver);
        LanguageRepository.getInstance().unregisterObserver(languageObserver);
        ProductRepository.getInstance().unregisterLoadObserver(productLoadObserver);
        ProductRepository.getInstance().unregisterStateObserver(stateObserver);
    }

    @Override
    public final void onViewAttached() {
        super.onViewAttached();
        // The package element is refreshed on every attach, because product changes that arrived
        // while no view was attached would otherwise be missing from the new view.
        updateDisposableViewElement(NavigationActivity.Element.PACKAGE_CHANGE);
    }

    public boolean deviceHasCamera() {
        return CameraManager.deviceHasCamera();
    }

    public boolean checkIfDrawerHasNewInformationForUser() {
        return ApplicationState.getInstance().checkIfDrawerHasNewInformationForUser();
    }

    public boolean graphicTranslationIsAvailable() {
        // Before the application is initialised, the language repository is not queried and the
        // feature counts as unavailable.
        if (!LingvoApplication.getInstance().isInitialized()) return false;
        return !LanguageRepository.getInstance().getTranslationDirections(
            LanguageRepository.TranslationDirections.GRAPHIC).isEmpty();
    }

    public boolean installedDictionariesExist() {
        if (!LingvoApplication.getInstance().isInitialized()) return false;
        return !LanguageRepository.getInstance().getTranslationDirections(
            LanguageRepository.TranslationDirections.INSTALLED).isEmpty();
    }

    /**
     * The information channel always wins over the marketing one. A marketing announcement is
     * returned only when it is flagged to show intrusively. For example, with no information
     * announcement and a marketing one whose toShowIntrusively() is false, the result is null.
     */
    public Announcement getAnnouncementToShow() {
        Announcement announcement = Announcements.getInstance().get(OneSignalChannel.INFORMATION);
        if (announcement != null) {
            return announcement;
        }
        announcement = Announcements.getInstance().get(OneSignalChannel.MARKETING);
        if (announcement == null) {
            return null;
        }
        if (announcement.toShowIntrusively()) {
            return announcement;
        }
        return null;
    }

    /**
     * When no marketing announcement exists, nothing happens. Otherwise its intrusive flag is
     * cleared, so getAnnouncementToShow stops returning it.
     */
    public void makeMarketingAnnouncementNotIntrusive() {
        Announcement announcement = Announcements.getInstance().get(OneSignalChannel.MARKETING);
        if (announcement == null) {
            return;
        }
        announcement.manageIntrusiveness(false);
    }

    public boolean marketingAnnouncementExists() {
        return Announcements.getInstance().get(OneSignalChannel.MARKETING) != null;
    }

    /**
     * If the current screen is text, graphic or dictionary translation and its feature is no
     * longer available, the user is sent to packages and this screen is closed. In every other
     * case, including other activity types, only the menu items are refreshed.
     */
    public void onDictionarySetChange() {
        if (getActivity() instanceof TextTranslationActivity) {
            if (!textTranslationIsAvailable()) {
                moveToPackages();
                return;
            }
        } else if (getActivity() instanceof GraphicTranslationActivity) {
            if (!graphicTranslationIsAvailable()) {
                moveToPackages();
                return;
            }
        } else if (getActivity() instanceof DictionaryActivity) {
            if (!installedDictionariesExist()) {
                moveToPackages();
                return;
            }
        }
        getActivity().updateOptionalMenuItems();
    }

    /**
     * Navigation handles the ids it knows about. Any id it refuses falls through to
     * handleCommandFromNavigationMenu, which throws for ids it does not handle either.
     */
    public void onMenuItemClick(@IdRes int actionId) {
        if (!Navigation.getInstance().tryToNavigateFromDrawer(getActivity(), actionId)) {
            handleCommandFromNavigationMenu(actionId);
        }
    }

    public boolean promotionRelatedPackagesExist(Promotion promotion) {
        return ProductRepository.getInstance().promotionRelatedPackagesExist(promotion);
    }

    public boolean textTranslationIsAvailable() {
        if (!LingvoApplication.getInstance().isInitialized()) return false;
        return !LanguageRepository.getInstance().getTranslationDirections(
            LanguageRepository.TranslationDirections.TEXT).isEmpty();
    }

    /**
     * Each call appends one line in the form newline, label, " - ", value. A null value is
     * appended as the text "null".
     */
    public final void addItemToInfoForSupport(StringBuilder info, @StringRes int labelRes, String value) {
        info.append('\n');
        info.append(getActivity().getString(labelRes));
        info.append(" - ");
        info.append(value);
    }

    /**
     * The text starts with the device-info title and then adds labelled lines one after another,
     * e.g. "\nModel - Pixel 7".
     */
    public final String collectInfoForSupport() {
        StringBuilder info = new StringBuilder(getActivity().getString(R.string.titleDeviceInfo));
        addItemToInfoForSupport(info, R.string.labelManufacturer, Build.MANUFACTURER.toUpperCase());
        addItemToInfoForSupport(info, R.string.labelModel, Build.MODEL);
        addItemToInfoForSupport(info, R.string.labelAndroidVersion, Build.VERSION.RELEASE);
        addItemToInfoForSupport(info, R.string.labelUserId, ApplicationState.getInstance().getUserId());
        // Free space is measured on the volume that holds the app's files directory.
        // formatShortFileSize turns the byte count into a short localised size string.
        long availableDiskSpace = getActivity().getFilesDir().getFreeSpace();
        addItemToInfoForSupport(info, R.string.labelFreeDiskSpace, Formatter.formatShortFileSize(
                getActivity(), availableDiskSpace));
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The free-memory line is left out when the system returns no ActivityManager.
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long availableMemory = memoryInfo.availMem;
            addItemToInfoForSupport(info, R.string.labelFreeMemory, Formatter.formatShortFileSize(
                    getActivity(), availableMemory));
        }
        addItemToInfoForSupport(info, R.string.labelSystemLanguage, ConfigurationCompat.getLocales(
                getActivity().getResources().getConfiguration()).get(0).getDisplayLanguage());
        addItemToInfoForSupport(info, R.string.labelApplicationVersion, "4.15.3");
        TranslationDirection currentTranslationDirection = null;
        // Any exception from the engine is ignored here, so the direction stays null and the line
        // shows the "not available" string instead.
        try {
            currentTranslationDirection = Engine.getInstance()
                    .getCurrentTranslationDirection();
        } catch (Exception ignore) {
        }
        String valueNotAvailableDirection = getActivity().getString(R.string.valueNotAvailableTranslationDirection);
        addItemToInfoForSupport(info,
                R.string.labelTranslationDirection, currentTranslationDirection != null
                        ? currentTranslationDirection.sourceLanguage.name + "=>" +
                        currentTranslationDirection.targetLanguage.name : valueNotAvailableDirection);
        // When the storage preference is unset, it defaults to the internal storage path, so the
        // comparison below reports internal storage.
        String currentStorage = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                getActivity().getString(R.string.key_current_storage), ApplicationState.getInstance().getInternalStorage());
        @StringRes int storage = ApplicationState.getInstance().getInternalStorage().equals(currentStorage) ?
                R.string.valueInternalStorage : R.string.valueExternalStorage;
        addItemToInfoForSupport(info, R.string.labelStorage, getActivity().getString(storage).toLowerCase());
        // The screen-splitting line shows an enabled or disabled label string taken from
        // ApplicationState.toSplitScreen().
        int screenSplittingValue = ApplicationState.getInstance().toSplitScreen() ? R.string.valueEnabledSplittingScreen :
                R.string.valueDisabledSplittingScreen;
        addItemToInfoForSupport(info, R.string.labelScreenSplitting, getActivity().getString(screenSplittingValue));
        return info.toString();
    }

    /**
     * Only ids that Navigation did not take reach this method. The default branch throws
     * IllegalArgumentException, so a new drawer item needs either a Navigation route or a case
     * here.
     */
    public final void handleCommandFromNavigationMenu(@IdRes int actionId) {
        switch (actionId) {
            case R.id.announcement:
                Navigation.getInstance().tryToShowMarketingAnnouncement(getActivity());
                AnalyticsInteractor.getInstance().logEvent("open_marketing_activity_from_drawer");
                break;
            case R.id.buyOnline:
                openUrlInsideApplication(getActivity().getString(R.string.contentAiStoreTitle),
                        getActivity().getString(R.string.linkStore));
                break;
            case R.id.discountedDictionaries:
                Navigation.getInstance().showPromotionPackages(getActivity(), Promotion.SALE);
                break;
            case R.id.faq:
                openUrlOutsideApplication(getActivity().getString(R.string.linkFaq));
                break;
            case R.id.newDictionaries:
                Navigation.getInstance().showPromotionPackages(getActivity(), Promotion.NEW);
                break;
            case R.id.rateApp:
                // This store URI works only if some app on the device handles the market scheme,
                // since openUrlOutsideApplication receives it as it is.
                openUrlOutsideApplication("market://details?id=com.mitavik.mobile.lingvo.market");
                break;
            case R.id.recommendation:
                shareApplication();
                break;
            case R.id.support:
                initiateEmailToSupport();
                break;
            default:
                throw new IllegalArgumentException("Not handled menu item");
        }
    }

    public final void initiateEmailToSupport() {
        // ACTION_SEND_MULTIPLE is used so EXTRA_STREAM can carry a list of attachments. The list
        // stays empty when there is no log file.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.supportEmailSubject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, collectInfoForSupport());
        ArrayList<Uri> attached = new ArrayList<>();
        File logFile = LingvoFileUtils.getLogFile();
        tryToAttachFileToEmail(logFile, attached);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attached);
        // resolveActivity is checked before startActivity so that a device with no email app gets
        // a message instead of an ActivityNotFoundException.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            UserCommunication.getInstance().showMessage(R.string.messageNoEmailApplication);
            return;
        }
        getActivity().startActivity(emailIntent);
    }

    public final void moveToPackages() {
        // The current screen is finished after the packages screen opens, so Back does not return
        // to a screen whose feature may be gone.
        Navigation.getInstance().showPackages(getActivity());
        getActivity().finish();
    }

    public final void shareApplication() {
        Intent shareApplicationIntent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK is set on the inner intent, and the system chooser lets the user
        // pick which app shares the text.
        shareApplicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareApplicationIntent.setType("text/plain");
        shareApplicationIntent.putExtra(Intent.EXTRA_TEXT,
            getActivity().getString(R.string.textSharingApplication, "https://share.example/mobile"));
        getActivity().startActivity(Intent.createChooser(shareApplicationIntent, getActivity().getString(
            R.string.titleShareApplication)));
    }

    public final void tryToAttachFileToEmail(File file, ArrayList<Uri> attached) {
        // Attaching is skipped when the file is null or does not exist, and the list is left as it
        // was.
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest. FileProvider.getUriForFile throws IllegalArgumentException for
        // a file outside that provider's configured paths.
        attached.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() +
                ".fileprovider", file));
    }

    public static boolean userCountryIsRussia() {
        // Objects.equals returns false rather than throwing when no country can be determined.
        return Objects.equals(NetworkUtils.getUserCountry(LingvoApplication.getContext()), "ru");
    }

    public final void openUrlInsideApplication(String title, String url) {
        // Title and URL go to HtmlViewActivity under the "html_view.title" and "html_view.url"
        // extra keys, and that activity reads them back under the same keys.
        Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
        intent.putExtra("html_view.title", title);
        intent.putExtra("html_view.url", url);
        getActivity().startActivity(intent);
    }
}
