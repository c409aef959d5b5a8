/*
 * Lists the shop packages and forwards a tapped package to the activity presenter. It also builds
 * an options menu of promotion filters (all, free, hit, new, sale) and online actions.
 * onCreateOptionsMenu caches the menu items that onPrepareOptionsMenu later enables, disables and
 * checks, so the menu must be inflated before it is prepared. onResume invalidates the menu so
 * these states are recomputed each time the screen returns. The presenter controls the empty-list
 * text and list visibility through string-keyed view elements, and every menu click is delegated
 * to it by item id.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.ui.base.BaseListFragment;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;

import java.util.Objects;

/**
 * Shows packages list and choose one for switching to {@link PackageItemFragment}.
 * Provides filters and actions in options menu.
 */
public final class PackageListFragment extends BaseListFragment<Package> {

    public MenuItem activatePromocodeMenuItem;
    public MenuItem allMenuItem;
    public MenuItem freeMenuItem;
    public MenuItem hitMenuItem;
    public MenuItem installAllMenuItem;
    public MenuItem newMenuItem;
    public MenuItem recoverPurchasesMenuItem;
    public MenuItem refreshMenuItem;
    public MenuItem salesMenuItem;

    @Override
    public Class<? extends BaseListPresenter> getPresenterType() {
        return PackageListPresenter.class;
    }

    @Override
    public void onItemSelected(Package pack) {
        ((PackageActivity) requireActivity()).getPresenter().onPackageSelected(pack);
    }

    @Override
    public void applyViewElement(String element, Object value) {
        // Keys not handled here, including any mistyped key, go to the base class.
        switch (element) {
            case "ELEMENT_EMPTY_LIST_LABEL_ID":
                // The value is a string resource id and is resolved to text here.
                setEmptyText(getString((Integer) value));
                break;
            case "ELEMENT_TO_SHOW_LIST":
                setListShown((Boolean) value);
                break;
            default:
                super.applyViewElement(element, value);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.package_list, menu);
        activatePromocodeMenuItem = menu.findItem(R.id.activatePromocode);
        allMenuItem = menu.findItem(R.id.allPackages);
        freeMenuItem = menu.findItem(R.id.freePackages);
        hitMenuItem = menu.findItem(R.id.hitPackages);
        installAllMenuItem = menu.findItem(R.id.installAll);
        newMenuItem = menu.findItem(R.id.newPackages);
        recoverPurchasesMenuItem = menu.findItem(R.id.recoverPurchases);
        refreshMenuItem = menu.findItem(R.id.refresh);
        salesMenuItem = menu.findItem(R.id.salePackages);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getPresenter().onOptionsItemSelected(item.getItemId());
        // Returns true for every item, so the click is always treated as handled here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // A filter is disabled when no package carries that promotion.
        hitMenuItem.setEnabled(getPresenter().promotionRelatedPackagesExist(Promotion.HIT));
        newMenuItem.setEnabled(getPresenter().promotionRelatedPackagesExist(Promotion.NEW));
        salesMenuItem.setEnabled(getPresenter().promotionRelatedPackagesExist(Promotion.SALE));
        // Online actions need both conditions: for example, once loading has finished but the
        // network is down, all four actions are disabled.
        boolean onlineActionsAreAvailable = ((PackageActivity) requireActivity()).getPresenter().productsAreNotBeingLoaded();
        if (!getPresenter().isNetworkAvailable())
            onlineActionsAreAvailable = false;
        activatePromocodeMenuItem.setEnabled(onlineActionsAreAvailable);
        installAllMenuItem.setEnabled(onlineActionsAreAvailable);
        recoverPurchasesMenuItem.setEnabled(onlineActionsAreAvailable);
        refreshMenuItem.setEnabled(onlineActionsAreAvailable);
        // Checks the item for the current filter; NONE maps to "all packages", and a promotion
        // missing from this switch leaves no item checked.
        MenuItem menuItem = null;
        switch (getPresenter().getPromotion()) {
            case FREE:
                menuItem = freeMenuItem;
                break;
            case HIT:
                menuItem = hitMenuItem;
                break;
            case NEW:
                menuItem = newMenuItem;
                break;
            case NONE:
                menuItem = allMenuItem;
                break;
            case SALE:
                menuItem = salesMenuItem;
                break;
        }
        if (menuItem != null)
            menuItem.setChecked(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default empty text; the presenter can replace it later through
        // ELEMENT_EMPTY_LIST_LABEL_ID.
        setEmptyText(getString(R.string.labelNoPackageList));
        //noinspection ConstantConditions
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Called last, after the empty text and choice mode are set.
        getPresenter().onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update activity menu options
        Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
    }

    @Override
    public PackageListPresenter getPresenter() {
        return (PackageListPresenter) presenter;
    }
}
