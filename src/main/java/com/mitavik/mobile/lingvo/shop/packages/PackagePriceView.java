/*
 * Shows a package price as a vertical pair of text views inflated from a layout: a current price
 * and, for sale items, a struck-through original price. setPrice resets both views on every call,
 * so a view reused for another package keeps no earlier visibility or color.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.text.TextUtils;

public class PackagePriceView extends LinearLayout {

    public final TextView currentPriceView;
    public final TextView originalPriceView;

    public PackagePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_package_price, this);
        currentPriceView = findViewById(R.id.currentPrice);
        originalPriceView = findViewById(R.id.originalPrice);
    }

    @SuppressLint("DefaultLocale")
    public void setPrice(double currentPrice, double originalPrice, boolean isOnSale) {
        // Resets the visibility and color on each call, so a sale or a zero price from an earlier
        // call does not carry over.
        originalPriceView.setVisibility(GONE);
        currentPriceView.setVisibility(GONE);
        currentPriceView.setTextColor(getContext().getResources().getColor(R.color.package_price_text));

        // A current price of exactly zero leaves both views hidden.
        if (currentPrice == 0d) {
            return;
        }

        // For example, 4.5 becomes "$4.50". String.format uses the default locale, so the decimal
        // separator can differ, for example "$4,50".
        String priceFormat = "$%.2f";
        currentPriceView.setText(String.format(priceFormat, currentPrice));
        currentPriceView.setVisibility(VISIBLE);

        // When the package is not on sale, originalPrice is not used.
        if (!isOnSale) {
            return;
        }

        currentPriceView.setTextColor(getContext().getResources().getColor(R.color.package_sale_text));
        originalPriceView.setText(TextUtils.strikethroughText(String.format(priceFormat, originalPrice)));
        originalPriceView.setVisibility(VISIBLE);
    }
}
