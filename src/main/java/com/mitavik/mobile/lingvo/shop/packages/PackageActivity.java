package com.mitavik.mobile.lingvo.shop.packages;

import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.lingvo.languages.LanguageActivity;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

/**
 * The package catalogue: the package list as master and a package as detail. The extras
 * "KEY_PACKAGE_ID" (a package to show) and "KEY_PROMOTION" (a filter) come from Navigation.
 */
public final class PackageActivity extends LanguageActivity {

    public enum Element implements ViewElement {
        PACKAGES_ARE_BEING_LOADED
    }

    /**
     * The filter asked for by the intent, applied once the list presenter has its adapter.
     */
    public Promotion requestedPromotion;

    //--- BaseActivity

    @Override
    public int getNavigationMenuItemId() {
        return R.id.allDictionaries;
    }

    @Override
    public PackagePresenter getPresenter() {
        return (PackagePresenter) presenter;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return PackagePresenter.class;
    }

    @Override
    public void applyViewElement(ViewElement element, Object value) {
        if (element == Element.PACKAGES_ARE_BEING_LOADED) {
            // The online menu actions follow the loading state.
            invalidateOptionsMenu();
            return;
        }
        super.applyViewElement(element, value);
    }

    //--- LanguageActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setTitle(R.string.titlePackages);

        if (null == savedInstanceState) {
            setMasterFragment(new PackageListFragment());
            handleRequest(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleRequest(intent);
        applyRequestedPromotion();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyRequestedPromotion();
    }

    //--- Utilities

    public PackageListFragment getListFragment() {
        return (PackageListFragment) getMasterFragment();
    }

    /**
     * A known package id opens that package; a promotion selects the list filter.
     */
    public final void handleRequest(Intent intent) {
        Promotion promotion = (Promotion) intent.getSerializableExtra("KEY_PROMOTION");
        if (promotion != null) {
            requestedPromotion = promotion;
        }
        String packageId = intent.getStringExtra("KEY_PACKAGE_ID");
        if (packageId == null || ProductRepository.getInstance().getPackageById(packageId) == null) {
            return;
        }
        getPresenter().requestPackageToShow();
        setDetailFragment(PackageItemFragment.newInstance(packageId));
    }

    public final void applyRequestedPromotion() {
        if (requestedPromotion == null || getMasterFragment() == null || getListFragment().getPresenter() == null
                || getListFragment().getPresenter().packageAdapter == null) {
            return;
        }
        getListFragment().getPresenter().setPromotion(requestedPromotion);
        requestedPromotion = null;
    }
}
