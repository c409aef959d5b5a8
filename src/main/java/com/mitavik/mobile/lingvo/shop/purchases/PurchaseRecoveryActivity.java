/*
 * Shows the purchase recovery screen, backed by a PurchaseRecoveryPresenter, and ignores the Back
 * button so the user cannot leave the screen that way.
 */
package com.mitavik.mobile.lingvo.shop.purchases;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class PurchaseRecoveryActivity extends BaseActivity {
    @Override
    public PurchaseRecoveryPresenter getPresenter() {
        // The cast matches the class that getPresenterType names.
        return (PurchaseRecoveryPresenter) presenter;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return PurchaseRecoveryPresenter.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips setting up the layout when the activity is already closing after the base class's
        // onCreate.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_purchase_recovery);
        setTitle(R.string.titlePurchaseRecovery);
    }

    @Override
    public void onBackPressed() {
        // Do nothing, no one is allowed to leave this activity.
    }
}
