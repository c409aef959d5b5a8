/*
 * Shows one package as a row in the package list. The constructor inflates the layout into this
 * view and keeps its child views. initialize binds a package, wires the detail button, fills the
 * badge, name and entry count, and hands the state and handler to the embedded PackageStateView.
 * updateView reads pack, so it only works after initialize has set it.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.model.states.PackageState;

public class PackageListItemView extends LinearLayout {

    public final TextView entries;
    public final TextView name;
    public final TextView promotion;
    public final PackageStateView state;
    public Package pack;

    public PackageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The layout is inflated with this view as parent, so its children are found directly with
        // findViewById.
        inflate(context, R.layout.view_package, this);
        entries = findViewById(R.id.entries);
        name = findViewById(R.id.name);
        promotion = findViewById(R.id.promotion);
        state = findViewById(R.id.state);
    }

    public void initialize(Package pack, PackageState packageState, PackageHandler packageHandler, View.OnClickListener onDetailButtonClickListener) {
        this.pack = pack;
        // Only the information button gets the detail listener, not the whole row.
        findViewById(R.id.information).setOnClickListener(onDetailButtonClickListener);
        updateView();
        state.initialize(pack, packageState, packageHandler);
    }

    // View update ------------------------------------------------------------

    public final void updateView() {
        final Promotion promotion = pack.promotion;
        if (promotion.toShowBadge) {
            this.promotion.setVisibility(View.VISIBLE);
            this.promotion.setText(promotion.badgeTextId);
            this.promotion.setBackgroundResource(promotion.badgeColorId);
        } else {
            this.promotion.setVisibility(View.GONE);
        }
        name.setText(pack.name);
        // The entry count is placed into a formatted string resource rather than shown as a bare
        // number.
        entries.setText(getContext().getString(R.string.labelEntryCountWithValue, pack.entryCount));
    }
}
