/*
 * Drives the package list pane. Once a view is first attached it builds a PackageAdapter, sends
 * item clicks to a detail fragment in the hosting PackageActivity, and turns options-menu picks
 * into promotion filters, reloads, activation, purchase recovery or a bulk install. An adapter
 * observer reacts to each data change: it reveals the list, drops the cached install list and may
 * ask the activity presenter for a suggestion dialog. The bulk install goes through the lazily
 * built list of purchased and free packages, then a confirmation dialog built in getDialogModel,
 * then the installation service. packageAdapter stays null until onViewAttachedFirstTime, so every
 * method that uses it needs that call first.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.database.DataSetObserver;

import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.languages.LanguageRepository;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.installation.InstallationService;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.model.states.PackageState;
import com.mitavik.mobile.lingvo.tools.network.NetworkUtils;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.InformationDialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PackageListPresenter extends BaseListPresenter {

    /**
     * Checks the clicked row in the ListView so the selection stays highlighted, then replaces the
     * detail pane with a fragment for that package id.
     */
    public final PackageAdapter.ListListener listListener = new PackageAdapter.ListListener() {
        @Override
        public void onItemClick(int position, Package pkg) {
            getListFragment().getListView().setItemChecked(position, true);
            getPackageActivity().setDetailFragment(PackageItemFragment.newInstance(pkg.id));
        }
    };

    public PackageAdapter packageAdapter;

    /**
     * Runs on every adapter data change. The install-all suggestion is requested only when the
     * adapter has items, ApplicationState reports no suggestion yet in this session, no
     * translation direction is installed, and at least one package is PURCHASED.
     */
    public final DataSetObserver packageAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updatePermanentViewElement("ELEMENT_TO_SHOW_LIST", true);
            // Invalidates the cached list so the next getAllPackagesToInstall rebuilds it from
            // current package states.
            allPackagesToInstall = null;
            if (packageAdapter.isEmpty()) {
                return;
            }
            updatePermanentViewElement("ELEMENT_EMPTY_LIST_LABEL_ID", R.string.labelNoPackagesToShow);
            if (ApplicationState.getInstance().checkIfDictionaryInstallationWasSuggestedInCurrentSession()) {
                return;
            }
            if (!LanguageRepository.getInstance().getTranslationDirections(LanguageRepository.TranslationDirections.INSTALLED).isEmpty()) {
                return;
            }
            // The scan stops at the first PURCHASED package, since one is enough to trigger the
            // suggestion.
            boolean purchasedPackageExists = false;
            for (Package pkg : ProductRepository.getInstance().getPackages()) {
                if (ProductRepository.getInstance().getPackageState(pkg.id) == PackageState.PURCHASED) {
                    purchasedPackageExists = true;
                    break;
                }
            }
            if (purchasedPackageExists) {
                getPackageActivity().getPresenter().showDialog("DIALOG_SUGGEST_TO_INSTALL_ALL");
            }
        }
    };

    /**
     * Lazy cache filled by getAllPackagesToInstall; null means it must be rebuilt.
     */
    public List<Package> allPackagesToInstall;

    @Override
    public DialogModel getDialogModel(String key) {
        // Keys not handled here return null. The install question is formatted with the size of
        // the cached list, so it shows the same count that the positive button installs.
        switch (key) {
            case "DIALOG_INSTALL_ALL":
                String question = getPackageActivity().getString(
                        R.string.questionInstallAllPackages, getAllPackagesToInstall().size());
                return new QuestionDialogModel(question) {
                    @Override
                    public void onPositiveButtonClick() {
                        // Orders packages by entryCount, largest first. For example, if package1
                        // has 100 entries and package2 has 300, the difference is 200 and signum
                        // gives 1, so package2 sorts ahead. The sort reorders the cached list in
                        // place.
                        Comparator<Package> comparator = new Comparator<Package>() {
                            @Override
                            public int compare(Package package1, Package package2) {
                                double difference = package2.entryCount - package1.entryCount;
                                return (int) Math.signum(difference);
                            }
                        };
                        Collections.sort(getAllPackagesToInstall(), comparator);
                        for (Package pkg : getAllPackagesToInstall()) {
                            InstallationService.installPackage(pkg.id);
                        }
                        // One extra package id, fixed here, is queued after every package in the
                        // list, whatever the list holds.
                        InstallationService.installPackage("com.mitavik.lingvomobile.pack.promohiddenset");
                        UserCommunication.getInstance().showMessage(R.string.messageAllPackagesInstallationIsStarted);
                    }
                };
            case "DIALOG_SUGGEST_TO_INSTALL_ALL":
                return new InformationDialogModel(R.string.messageSuggestionToInstallAllPackages);
        }
        return null;
    }

    {
        // Instance initializer: the list stays hidden until the adapter observer reports its first
        // data change and shows it.
        updatePermanentViewElement("ELEMENT_TO_SHOW_LIST", false);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Stops change callbacks from reaching this presenter after it is cleared. It needs the
        // adapter made in onViewAttachedFirstTime.
        packageAdapter.unregisterDataSetObserver(packageAdapterObserver);
    }

    @Override
    public void onViewAttachedFirstTime() {
        // The adapter gets the activity presenter's packageHandler, so a row's buy, delete and
        // install actions become PackagePresenter dialogs. The observer is registered once here,
        // together with the adapter it watches.
        packageAdapter = new PackageAdapter(
                getListFragment().requireContext(), getPackageActivity().getPresenter().packageHandler, listListener);
        packageAdapter.registerDataSetObserver(packageAdapterObserver);
    }

    @Override
    public void onViewAttachedNextTime() {
        // Later attachments keep the same adapter and its filter state, and only swap in the new
        // fragment's context.
        packageAdapter.setContext(getListFragment().requireContext());
    }

    public Promotion getPromotion() {
        return packageAdapter.getPromotion();
    }

    public void onOptionsItemSelected(int id) {
        Promotion promotion;
        // The five promotion items fall through to setPromotion after the switch. The other items
        // act and return early. Any other id throws IllegalArgumentException.
        switch (id) {
            case R.id.allPackages:
                promotion = Promotion.NONE;
                break;
            case R.id.newPackages:
                promotion = Promotion.NEW;
                break;
            case R.id.hitPackages:
                promotion = Promotion.HIT;
                break;
            case R.id.salePackages:
                promotion = Promotion.SALE;
                break;
            case R.id.freePackages:
                promotion = Promotion.FREE;
                break;
            case R.id.installAll:
                installAllAvailablePackages();
                return;
            case R.id.refresh:
                getPackageActivity().getPresenter().loadProducts(true);
                return;
            case R.id.activatePromocode:
                Navigation.getInstance().initiateActivation(getPackageActivity(), "");
                return;
            case R.id.recoverPurchases:
                Navigation.getInstance().recoveryPurchases(getPackageActivity());
                return;
            default:
                throw new IllegalArgumentException("Not handled menu item");
        }
        setPromotion(promotion);
    }

    public void onViewCreated() {
        // Needs packageAdapter, so onViewAttachedFirstTime must already have run.
        getListFragment().setListAdapter(packageAdapter);
    }

    public boolean promotionRelatedPackagesExist(Promotion promotion) {
        return ProductRepository.getInstance().promotionRelatedPackagesExist(promotion);
    }

    public void setPromotion(Promotion promotion) {
        packageAdapter.setPromotion(promotion);
    }

    public void setTranslationDirection(TranslationDirection translationDirection) {
        packageAdapter.setTranslationDirection(translationDirection);
    }

    public final PackageActivity getPackageActivity() {
        return (PackageActivity) getListFragment().requireActivity();
    }

    /**
     * Collects, in repository order, the packages whose state is PURCHASED or FREE, and skips
     * every other state. The same list instance is kept until the adapter observer nulls it, so
     * state changes in between are not seen, and the install dialog sorts this instance in place.
     */
    public final List<Package> getAllPackagesToInstall() {
        if (allPackagesToInstall == null) {
            allPackagesToInstall = new ArrayList<>();
            for (Package pkg : ProductRepository.getInstance().getPackages()) {
                switch (ProductRepository.getInstance().getPackageState(pkg.id)) {
                    case PURCHASED:
                    case FREE:
                        allPackagesToInstall.add(pkg);
                        break;
                }
            }
        }
        return allPackagesToInstall;
    }

    public final PackageListFragment getListFragment() {
        return (PackageListFragment) view;
    }

    public final void installAllAvailablePackages() {
        // With nothing to install, a message is shown instead of the dialog, so the confirmation
        // never offers zero packages.
        if (getAllPackagesToInstall().isEmpty()) {
            UserCommunication.getInstance().showMessage(R.string.messageNoPackagesToInstall);
        } else {
            getPackageActivity().getPresenter().showDialog("DIALOG_INSTALL_ALL");
        }
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.networkIsAvailable();
    }
}
