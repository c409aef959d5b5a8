/*
 * Displays one shop package. setupViews runs from onCreateView: it fills the fixed facts (name,
 * dictionary and entry counts, file size, promotion badge) from the presenter's package and keeps
 * references to the rows and texts that change later. The presenter then pushes values through
 * applyViewElement, keyed by Element, and tryToUpdateItemInformation redraws the state label, the
 * price rows and the action rows from packageState. The package id travels in the arguments set by
 * newInstance and is read back through getPackageId. The three action buttons forward the current
 * package to the activity presenter's packageHandler.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.model.states.PackageState;
import com.mitavik.mobile.lingvo.tools.text.TextUtils;
import com.mitavik.mobile.lingvo.ui.base.BaseFragment;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

/**
 * Shows package details and available actions.
 */
public final class PackageItemFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the package id and getPackageId reads it back.
     */
    private static final String KEY_PACKAGE_ID = "KEY_PACKAGE_ID";

    public TextView description;
    public View descriptionProgress;
    public TextView footnote;
    public TextView stateView;
    public TextView currentPriceView;
    public TextView originalPriceView;
    public TextView localPriceView;
    public TableRow currentPriceRow;
    public TableRow originalPriceRow;
    public TableRow localPriceRow;
    public TableRow purchaseRow;
    public TableRow installationRow;
    public TableRow deletionRow;
    /**
     * Starts as UNKNOWN so that tryToUpdateItemInformation leaves the layout alone until the
     * presenter has pushed a real PACKAGE_STATE.
     */
    public PackageState packageState = PackageState.UNKNOWN;

    /**
     * The fragment must be created through this factory, because getPackageId throws when the id
     * argument is absent.
     */
    public static PackageItemFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(KEY_PACKAGE_ID, id);
        PackageItemFragment fragment = new PackageItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Class<? extends BasePresenter> getPresenterType() {
        return PackageItemPresenter.class;
    }

    @Override
    public void applyViewElement(ViewElement element, Object value) {
        // Each handled case returns, so the base class only sees elements that are not of this
        // enum.
        if (element instanceof Element)
            switch (((Element) element)) {
                case BILLING_SUPPORT:
                    // The value is ignored; this only triggers a redraw, so the purchase row can
                    // appear once billing support is known.
                    tryToUpdateItemInformation();
                    return;
                case PACKAGE_DESCRIPTION:
                    // The spinner stays visible until the description arrives, then the text takes
                    // its place.
                    descriptionProgress.setVisibility(View.GONE);
                    description.setText((String) value);
                    return;
                case PACKAGE_PRICE:
                    // The presenter has already replaced a null price with the "unavailable"
                    // label, so the cast never receives null from it.
                    localPriceView.setText((String) value);
                    return;
                case PACKAGE_STATE:
                    packageState = ((PackageState) value);
                    tryToUpdateItemInformation();
                    return;
            }
        super.applyViewElement(element, value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_item, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Use this method to get current package ID.
     */
    public String getPackageId() {
        // A missing arguments bundle and a missing id are reported the same way, since both mean
        // the fragment was not made through newInstance.
        if (getArguments() == null)
            throw new IllegalArgumentException("Incorrect fragment instantiation");
        final String id = getArguments().getString(KEY_PACKAGE_ID);
        if (id == null)
            throw new IllegalArgumentException("Incorrect fragment instantiation");
        return id;
    }

    @Override
    public PackageItemPresenter getPresenter() {
        return (PackageItemPresenter) presenter;
    }

    public PackageActivity getParentActivity() {
        return (PackageActivity) requireActivity();
    }

    // View setup and update --------------------------------------------------

    public final void setupViews(View view) {
        // With no package, the whole root is hidden and returns before the row fields are
        // assigned, so they stay null; tryToUpdateItemInformation also returns on a null package
        // and so never reaches them.
        final Package pack = getPresenter().getPackage();
        if (pack == null) {
            view.findViewById(R.id.root).setVisibility(View.GONE);
            return;
        }
        final Promotion promotion = pack.promotion;
        final TextView promotionView = view.findViewById(R.id.promotion);
        if (promotion.toShowBadge) {
            promotionView.setVisibility(View.VISIBLE);
            promotionView.setText(promotion.badgeTextId);
            promotionView.setBackgroundResource(promotion.badgeColorId);
        } else {
            promotionView.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.name)).setText(pack.name);
        ((TextView) view.findViewById(R.id.dictionaryCount)).setText(String.valueOf(pack.dictionaries.size()));
        ((TextView) view.findViewById(R.id.entryCount)).setText(String.valueOf(pack.entryCount));
        ((TextView) view.findViewById(R.id.fileSize)).setText(Formatter.formatFileSize(getContext(), pack.getFileSize()));
        // Only the views that tryToUpdateItemInformation toggles later are kept in fields; the
        // fixed ones are set once above.
        stateView = view.findViewById(R.id.state);
        currentPriceRow = view.findViewById(R.id.currentPriceRow);
        originalPriceRow = view.findViewById(R.id.originalPriceRow);
        localPriceRow = view.findViewById(R.id.localPriceRow);
        currentPriceView = view.findViewById(R.id.currentPrice);
        originalPriceView = view.findViewById(R.id.originalPrice);
        localPriceView = view.findViewById(R.id.localPrice);
        purchaseRow = view.findViewById(R.id.purchaseRow);
        view.findViewById(R.id.purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package is read again at click time rather than captured, so a click uses
                // whatever the presenter holds then.
                getParentActivity().getPresenter().packageHandler.buyPackage(getPresenter().getPackage());
            }
        });
        installationRow = view.findViewById(R.id.installationRow);
        view.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().getPresenter().packageHandler.installPackage(getPresenter().getPackage());
            }
        });
        deletionRow = view.findViewById(R.id.deletionRow);
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().getPresenter().packageHandler.deletePackage(getPresenter().getPackage());
            }
        });
        footnote = view.findViewById(R.id.footnote);
        description = view.findViewById(R.id.description);
        descriptionProgress = view.findViewById(R.id.loadingProgress);
    }

    @SuppressLint("DefaultLocale")
    public final void tryToUpdateItemInformation() {
        // Until the state is known, the layout defaults from the XML stay in place.
        if (packageState == PackageState.UNKNOWN)
            return;
        final Package pack = getPresenter().getPackage();
        if (pack == null)
            return;
        // Everything is first hidden and the icon cleared, so each case below only turns on what
        // it needs; without this, rows from the previous state would stay visible after a state
        // change.
        stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        currentPriceRow.setVisibility(View.GONE);
        originalPriceRow.setVisibility(View.GONE);
        localPriceRow.setVisibility(View.GONE);
        purchaseRow.setVisibility(View.GONE);
        installationRow.setVisibility(View.GONE);
        deletionRow.setVisibility(View.GONE);
        footnote.setVisibility(View.GONE);
        stateView.setText(packageState.labelId);
        switch (packageState) {
            case INSTALLED:
                stateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ready, 0);
                deletionRow.setVisibility(View.VISIBLE);
                break;
            case NOT_PURCHASED:
                // The price rows show even without billing; only the purchase button depends on
                // it, and a later BILLING_SUPPORT redraw can reveal it.
                if (getParentActivity().getPresenter().billingIsSupported())
                    purchaseRow.setVisibility(View.VISIBLE);
                currentPriceRow.setVisibility(View.VISIBLE);
                localPriceRow.setVisibility(View.VISIBLE);
                footnote.setVisibility(View.VISIBLE);
                currentPriceView.setTextColor(requireContext().getResources().getColor(R.color.package_price_text));
                // String.format uses the default locale, so a price of 4.5 shows as "$4.50", or as
                // "$4,50" where the decimal separator is a comma.
                currentPriceView.setText(String.format("$%.2f", pack.price));
                // Packages not on sale stop here; a sale adds the struck-through original price
                // and switches the current price to the sale colour.
                if (!pack.isOnSale())
                    break;
                originalPriceRow.setVisibility(View.VISIBLE);
                currentPriceView.setTextColor(requireContext().getResources().getColor(R.color.package_sale_text));
                originalPriceView.setText(TextUtils.strikethroughText(String.format("$%.2f", pack.originalPrice)));
                break;
            // Both FREE and PURCHASED only offer installation; any state not listed in this switch
            // shows just its label.
            case FREE:
            case PURCHASED:
                installationRow.setVisibility(View.VISIBLE);
                break;
        }
    }

    // Supported view elements ------------------------------------------------

    public enum Element implements ViewElement {
        /**
         * Keys the presenter uses with updatePermanentViewElement to push values into
         * applyViewElement.
         */
        BILLING_SUPPORT,
        PACKAGE_DESCRIPTION,
        PACKAGE_PRICE,
        PACKAGE_STATE
    }
}
