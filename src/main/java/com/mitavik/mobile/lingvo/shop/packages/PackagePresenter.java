/*
 * Coordinates the package shop screen. It loads products, tracks billing support and the loading
 * flag, and turns buy, delete and install requests into confirmation dialogs. Row actions arrive
 * through packageHandler, which records the package id and name in shared fields and asks the
 * activity's presenter to show a dialog. getDialogModel then builds the dialog from those fields,
 * and its positive button starts a purchase, a deletion or an installation. Purchase results come
 * back through purchaseObserver and inventoryObserver, which can chain into an install dialog or a
 * failure dialog. The handled id and name go through instance state, so rebuilt dialogs keep
 * naming the same package.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mitavik.mobile.lingvo.application.AnalyticsInteractor;
import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.application.model.Scenario;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.LanguagePresenter;
import com.mitavik.mobile.lingvo.languages.LanguageRepository;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.installation.InstallationService;
import com.mitavik.mobile.lingvo.shop.model.Dictionary;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductLoadObserver;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.states.PackageSaleState;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseHelper;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseType;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogKey;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.InformationDialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

import java.util.ArrayList;
import java.util.Collection;

public final class PackagePresenter extends LanguagePresenter {

    /**
     * Dialog keys handled by this presenter; getDialogModel passes any other DialogKey to the
     * superclass.
     */
    public enum Dialog implements DialogKey {
        BUY_PACKAGE,
        DELETE_PACKAGE,
        INSTALL_PACKAGE,
        ON_NOT_SUPPORTED_PURCHASES,
        ON_PENDING_PURCHASE,
        ON_PURCHASE_FAILURE,
        ON_PURCHASE_RECOVERY_FAILURE
    }

    /**
     * Bundle keys under which the handled package id and name survive activity recreation.
     */
    private static final String KEY_CURRENTLY_HANDLED_PACKAGE_ID = "KEY_CURRENTLY_HANDLED_PACKAGE_ID";
    private static final String KEY_CURRENTLY_HANDLED_PACKAGE_NAME = "KEY_CURRENTLY_HANDLED_PACKAGE_NAME";

    public final PackageHandler packageHandler = new PackageHandler() {
        @Override
        public void buyPackage(Package pkg) {
            // billingIsSupported starts false and is set in this class only by
            // initializationObserver. A buy request before that callback therefore shows the
            // not-supported dialog.
            if (billingIsSupported) {
                showDialogRelatedToPackage(Dialog.BUY_PACKAGE, pkg);
            } else {
                getActivity().getPresenter().showDialog(Dialog.ON_NOT_SUPPORTED_PURCHASES);
            }
        }

        @Override
        public void deletePackage(Package pkg) {
            showDialogRelatedToPackage(Dialog.DELETE_PACKAGE, pkg);
        }

        @Override
        public void installPackage(Package pkg) {
            showDialogRelatedToPackage(Dialog.INSTALL_PACKAGE, pkg);
        }
    };

    public final PurchaseHelper.InitializationObserver initializationObserver = new PurchaseHelper.InitializationObserver() {
        @Override
        public void onCompletion(boolean billingIsSupported) {
            // The billing flag is stored first, since the detail fragment reads it when notified.
            // The detail fragment is notified only while a view is attached.
            PackagePresenter.this.billingIsSupported = billingIsSupported;
            if (getActivity() != null) {
                Fragment detailFragment = getActivity().getCurrentDetailFragment();
                if (detailFragment != null && detailFragment instanceof PackageItemFragment) {
                    PackageItemFragment packageItemFragment = (PackageItemFragment) detailFragment;
                    packageItemFragment.getPresenter().onBillingServiceReady();
                }
            }
            if (!billingIsSupported) {
                CrashlyticsInteractor.getInstance().reportNonFatalIssue(
                        "Error Message: Покупки не поддерживаются. Cause: billingIsSupported = false");
                showDialog(Dialog.ON_NOT_SUPPORTED_PURCHASES);
            }
        }
    };

    public final PurchaseHelper.InventoryObserver inventoryObserver = new PurchaseHelper.InventoryObserver() {
        @Override
        public void onQueryCompleted(boolean queryInventoryIsSuccessfully) {
            // On success, offers to install the package in currentlyHandledPackageId, which was
            // set when the buy dialog was shown. If that package is no longer in the repository,
            // nothing happens. On failure, the recovery-failure dialog is shown.
            if (queryInventoryIsSuccessfully) {
                Package pkg = ProductRepository.getInstance().getPackageById(currentlyHandledPackageId);
                if (pkg == null) {
                    return;
                }
                showDialogRelatedToPackage(Dialog.INSTALL_PACKAGE, pkg);
            } else {
                getActivity().getPresenter().showDialog(Dialog.ON_PURCHASE_RECOVERY_FAILURE);
            }
        }
    };

    public final ProductLoadObserver productLoadObserver = new ProductLoadObserver() {
        @Override
        public void onFailure(int messageResId) {
            handleCompletion(false, messageResId);
        }

        @Override
        public void onSuccess(int messageResId) {
            handleCompletion(true, messageResId);
        }

        // Clears the loading state on every completion. Failures always show their message, while
        // successes show one only when the load asked for it: refresh calls loadProducts(true) and
        // gets a message, but the constructor's loadProducts(false) succeeds silently. The flag is
        // then reset, so a request covers only one completion.
        private void handleCompletion(boolean productsAreLoadedSuccessfully, int messageResId) {
            setLoadingState(false);
            if (!productsAreLoadedSuccessfully || toInformOnSuccessfulLoadingProducts) {
                UserCommunication.getInstance().showMessage(messageResId);
            }
            toInformOnSuccessfulLoadingProducts = false;
        }
    };

    public final PurchaseHelper.PurchaseObserver purchaseObserver = new PurchaseHelper.PurchaseObserver() {
        @Override
        public void onCompletion(int purchaseOperationResult, String packageId) {
            // Case 0 looks up the package by the packageId passed in the callback. Every other
            // case resets the sale state of currentlyHandledPackageId to NOT_PURCHASED.
            switch (purchaseOperationResult) {
                case 0:
                    Package pkg = ProductRepository.getInstance().getPackageById(packageId);
                    if (pkg == null) {
                        return;
                    }
                    showDialogRelatedToPackage(Dialog.INSTALL_PACKAGE, pkg);
                    if (!pkg.isOnSale()) {
                        break;
                    }
                    // Only purchases of packages on sale are logged, and only while a scenario
                    // other than NO is active. Setting it back to NO afterwards logs each scenario
                    // at most once.
                    Scenario scenario = ApplicationState.getInstance().getCurrentScenario();
                    if (scenario == Scenario.NO) {
                        break;
                    }
                    // The event name is the scenario constant's name in lower case.
                    AnalyticsInteractor.getInstance().logEvent(scenario.name().toLowerCase());
                    ApplicationState.getInstance().setCurrentScenario(Scenario.NO);
                    break;

                case 1:
                    ProductRepository.getInstance().setPackageSaleState(
                            currentlyHandledPackageId, PackageSaleState.NOT_PURCHASED);
                    break;

                // pending purchase
                case 6:
                    // A null packageId falls through to default, so the failure dialog is shown
                    // instead of the pending one.
                    if (packageId != null) {
                        getActivity().getPresenter().showDialog(Dialog.ON_PENDING_PURCHASE);
                        ProductRepository.getInstance().setPackageSaleState(
                                currentlyHandledPackageId, PackageSaleState.NOT_PURCHASED);
                        break;
                    }
                default:
                    getActivity().getPresenter().showDialog(Dialog.ON_PURCHASE_FAILURE);
                    ProductRepository.getInstance().setPackageSaleState(
                            currentlyHandledPackageId, PackageSaleState.NOT_PURCHASED);
            }
        }
    };

    /**
     * Field initializers, including those declared below, run before this body, so
     * loadProducts(false) sets flags that are not overwritten later. The load observer is
     * registered before the load starts, so its completion is not missed.
     */
    public PackagePresenter() {
        PurchaseHelper.registerDisposableObserver(initializationObserver);
        ProductRepository.getInstance().registerLoadObserver(productLoadObserver, false);
        loadProducts(false);
    }

    /**
     * Shared by packageHandler, the observers and the dialog models. Written by
     * showDialogRelatedToPackage and read when a dialog is built or its button is clicked.
     */
    public String currentlyHandledPackageId;
    public String currentlyHandledPackageName;
    public boolean billingIsSupported = false;
    /**
     * Set by requestPackageToShow and cleared by the next onPackageSelected.
     */
    public boolean packageIsRequestedToBeShown = false;
    /**
     * Starts true because the constructor starts a load right away. It returns to false through
     * setLoadingState when the load observer completes.
     */
    public boolean productsAreBeingLoaded = true;
    public boolean toInformOnSuccessfulLoadingProducts = false;

    @Override
    public DialogModel getDialogModel(DialogKey dialog) {
        // DialogKeys that are not Dialog values go to the superclass. A Dialog value without a
        // case here reaches the throw below.
        if (!(dialog instanceof Dialog)) {
            return super.getDialogModel(dialog);
        }

        switch ((Dialog) dialog) {
            case BUY_PACKAGE:
                String question = getActivity().getString(
                        R.string.questionPurchasePackage, currentlyHandledPackageName);
                return new QuestionDialogModel(question) {
                    @Override
                    public void onPositiveButtonClick() {
                        // With no PurchaseHelper instance the confirmation does nothing. Otherwise
                        // the result arrives later through purchaseObserver or inventoryObserver.
                        if (PurchaseHelper.getInstance() == null) {
                            return;
                        }
                        PurchaseHelper.getInstance().startPurchase(getActivity(), PurchaseType.IN_APP,
                                currentlyHandledPackageId, purchaseObserver, inventoryObserver);
                    }
                };
            case DELETE_PACKAGE:
                question = getActivity().getString(
                        R.string.questionDeletePackage, currentlyHandledPackageName);
                return new QuestionDialogModel(question) {
                    @Override
                    public void onPositiveButtonClick() {
                        deletePackage(currentlyHandledPackageId);
                    }
                };
            case INSTALL_PACKAGE:
                question = getActivity().getString(
                        R.string.questionInstallPackage, currentlyHandledPackageName);
                return new QuestionDialogModel(question) {
                    @Override
                    public void onPositiveButtonClick() {
                        UserCommunication.getInstance().showMessage(R.string.messagePackageInstallationIsStarted);
                        InstallationService.installPackage(currentlyHandledPackageId);
                    }
                };
            case ON_NOT_SUPPORTED_PURCHASES:
                return new InformationDialogModel(R.string.messagePurchasesAreNotSupported);
            case ON_PENDING_PURCHASE:
                return new InformationDialogModel(R.string.messagePendingPurchase);
            case ON_PURCHASE_FAILURE:
                return new InformationDialogModel(R.string.messagePurchaseIssue);
            case ON_PURCHASE_RECOVERY_FAILURE:
                return new InformationDialogModel(R.string.messagePurchaseRecoveryIssue);
        }
        throw new IllegalArgumentException("Not handled dialog " + dialog);
    }

    @Override
    public PackageActivity getActivity() {
        return (PackageActivity) view;
    }

    @Override
    public TranslationDirection getDefaultTranslationDirection() {
        return TranslationDirection.ANY;
    }

    @Override
    public LanguageRepository.TranslationDirections getTranslationDirections() {
        return LanguageRepository.TranslationDirections.ALL;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        ProductRepository.getInstance().unregisterLoadObserver(productLoadObserver);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys restore as null, the same as a fresh presenter.
        currentlyHandledPackageId = savedInstanceState.getString(KEY_CURRENTLY_HANDLED_PACKAGE_ID, null);
        currentlyHandledPackageName = savedInstanceState.getString(KEY_CURRENTLY_HANDLED_PACKAGE_NAME, null);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CURRENTLY_HANDLED_PACKAGE_ID, currentlyHandledPackageId);
        outState.putString(KEY_CURRENTLY_HANDLED_PACKAGE_NAME, currentlyHandledPackageName);
    }

    @Override
    public final void onSelectedTranslationDirectionChange(TranslationDirection translationDirection) {
        // Forwards the new direction to the list presenter's adapter filter only while a master
        // fragment is present.
        if (getActivity().getMasterFragment() != null) {
            getActivity().getListFragment().getPresenter().setTranslationDirection(translationDirection);
        }
    }

    public boolean billingIsSupported() {
        return billingIsSupported;
    }

    public void loadProducts(boolean toInformOnSuccessfulLoad) {
        // The flag is stored before the load starts, so the completion handler reads the value
        // meant for this load.
        toInformOnSuccessfulLoadingProducts = toInformOnSuccessfulLoad;
        setLoadingState(true);
        ProductRepository.getInstance().loadFromServer();
    }

    public void onPackageSelected(Package chosenPackage) {
        // After requestPackageToShow, the next selection is consumed and clears the flag, unless
        // the user made it.
        if (packageIsRequestedToBeShown) {
            packageIsRequestedToBeShown = false;
            if (!getActivity().getListFragment().getPresenter().lastClickIsUserInitiated) {
                return;
            }
        }
        getActivity().setDetailFragment(PackageItemFragment.newInstance(
                chosenPackage.id));
    }

    public boolean productsAreNotBeingLoaded() {
        return !productsAreBeingLoaded;
    }

    public void requestPackageToShow() {
        packageIsRequestedToBeShown = true;
    }

    public final void deletePackage(String packageId) {
        // An unknown package id is a no-op. Otherwise the names of all the package's dictionaries
        // are collected and passed to the engine in one call.
        Package pkg = ProductRepository.getInstance().getPackageById(packageId);
        if (pkg == null) {
            return;
        }
        Collection<Dictionary> dictionaries = pkg.dictionaries;
        ArrayList<String> dictionaryNames = new ArrayList<>();
        for (Dictionary dictionary : dictionaries) {
            dictionaryNames.add(dictionary.name);
        }
        Engine.getInstance().deleteDictionaries(dictionaryNames);
        // Reloads as the installer does, without waiting for the folder observer.
        Engine.getInstance().handleFileChange(Engine.getInstance().handlingDictionaryChange);
    }

    public final void setLoadingState(boolean packagesAreBeingLoaded) {
        // Keeps the field behind productsAreNotBeingLoaded in step with the activity's loading
        // indicator element.
        this.productsAreBeingLoaded = packagesAreBeingLoaded;
        updatePermanentViewElement(PackageActivity.Element.PACKAGES_ARE_BEING_LOADED, packagesAreBeingLoaded);
    }

    public final void showDialogRelatedToPackage(Dialog dialog, Package pkg) {
        // The id and name are stored even when no activity is attached, so later callbacks such as
        // inventoryObserver can still use them. The dialog itself is shown only with an activity.
        currentlyHandledPackageId = pkg.id;
        currentlyHandledPackageName = pkg.name;
        if (getActivity() != null) {
            getActivity().getPresenter().showDialog(dialog);
        }
    }
}
