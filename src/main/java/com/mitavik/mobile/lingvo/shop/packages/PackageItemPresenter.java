/*
 * Backs PackageItemFragment. On first attach it looks up the package by the fragment's id and
 * pushes its state, description and local price to the fragment as permanent view elements. It
 * keeps the state current by registering a repository observer, which onCleared removes.
 * Registration and removal both happen only when the package was found. The local price is queried
 * on attach and again when the billing service reports ready.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.states.StateObserver;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseHelper;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;

public final class PackageItemPresenter extends BasePresenter {

    public Package pack;

    /**
     * Saves package into presenter and starts loading its description and price.
     */
    @Override
    public void onViewAttachedFirstTime() {
        // An unknown id leaves pack null and skips every load below; the fragment then hides its
        // content.
        pack = ProductRepository.getInstance().getPackageById(getFragment().getPackageId());
        if (pack == null)
            return;
        updatePackageState();
        ProductRepository.getInstance().registerStateObserver(stateObserver);
        // The description loads asynchronously, and its completion replaces the fragment's loading
        // spinner.
        new PackageDescriptionLoad(pack.id, pack.clientsVersion) {
            @Override
            public void onCompletion(String description) {
                updatePermanentViewElement(PackageItemFragment.Element.PACKAGE_DESCRIPTION, description);
            }
        }.execute();
        tryToQueryLocalPrice();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        if (pack == null)
            return;
        ProductRepository.getInstance().unregisterStateObserver(stateObserver);
    }

    public Package getPackage() {
        return pack;
    }

    public void onBillingServiceReady() {
        tryToQueryLocalPrice();
        if (PurchaseHelper.getInstance() == null)
            return;
        // Sent only when a PurchaseHelper instance exists; the fragment ignores the value and just
        // redraws.
        updatePermanentViewElement(PackageItemFragment.Element.BILLING_SUPPORT, new Object());
    }

    // Helper methods ---------------------------------------------------------

    public final PackageItemFragment getFragment() {
        return (PackageItemFragment) view;
    }

    public final void tryToQueryLocalPrice() {
        // Before PurchaseHelper is initialized this does nothing; onBillingServiceReady calls it
        // again later.
        if (!PurchaseHelper.isInitialized())
            return;
        // Initialized but without an instance, the price is reported as null so the fragment shows
        // the "unavailable" label instead of waiting.
        if (PurchaseHelper.getInstance() == null) {
            priceModelObserver.onCompletion(null);
            return;
        }
        PurchaseHelper.getInstance().queryProductLocalPrice(pack.id, priceModelObserver);
    }

    public final void updatePackageState() {
        updatePermanentViewElement(PackageItemFragment.Element.PACKAGE_STATE, ProductRepository.getInstance().getPackageState(pack.id));
    }

    // Listeners --------------------------------------------------------------

    public final PurchaseHelper.ResultObserver<String> priceModelObserver = new PurchaseHelper.ResultObserver<String>() {
        @Override
        public void onCompletion(String localPrice) {
            // A null price becomes the localized "unavailable price" string, so the fragment
            // always receives text.
            updatePermanentViewElement(PackageItemFragment.Element.PACKAGE_PRICE, localPrice == null ? LingvoApplication.getContext().getString(R.string.labelUnavailablePrice) : localPrice);
        }
    };

    public final StateObserver stateObserver = new StateObserver() {
        @Override
        public void onStateChange() {
            updatePackageState();
        }
    };
}
