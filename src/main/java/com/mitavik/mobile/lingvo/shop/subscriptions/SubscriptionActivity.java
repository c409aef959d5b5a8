/*
 * Hosts the subscription screen, with a list fragment as master. When an intent names a known
 * subscription set, an item fragment for that set becomes the detail. The set id arrives in the
 * KEY_SUBSCRIPTION_SET_ID extra, both on creation and through onNewIntent, and is passed on to the
 * detail fragment's arguments.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionSet;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.master_detail.MasterDetailActivity;

public final class SubscriptionActivity extends MasterDetailActivity {

    @Override
    public SubscriptionPresenter getPresenter() {
        return (SubscriptionPresenter) presenter;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return SubscriptionPresenter.class;
    }

    @Override
    public int getNavigationMenuItemId() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup when the base class has already started finishing the activity.
        if (isFinishing()) return;

        setTitle(R.string.titleSubscriptions);
        // Runs only on first creation; after recreation the master fragment is not added again and
        // the intent is not reapplied.
        if (savedInstanceState == null) {
            setMasterFragment(new SubscriptionListFragment());
            tryToShowSubscriptionSet(getIntent());
        }
    }

    @Override
    public void onDetailStackChanged() {
        // In split-screen mode the title is left unchanged.
        if (ApplicationState.getInstance().toSplitScreen()) return;

        if (detailStackIsEmpty()) {
            setTitle(R.string.titleSubscriptions);
        } else {
            setTitle(R.string.titleSubscription);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity that is already running gets a new set id here and switches its detail to
        // that set.
        tryToShowSubscriptionSet(intent);
    }

    /** Trying to show subscription set by requested id.*/
    public final void tryToShowSubscriptionSet(Intent intent) {
        String subscriptionSetId = intent.getStringExtra("KEY_SUBSCRIPTION_SET_ID");
        // A missing id, or an id the repository does not know, is ignored silently and leaves the
        // current detail untouched.
        if (subscriptionSetId == null) return;
        SubscriptionSet set = ProductRepository.getInstance().getSubscriptionSetById(subscriptionSetId);
        if (set == null) return;

        // The presenter is told before the detail fragment is set; that fragment reads the same id
        // back from its arguments.
        getPresenter().requestSubscriptionSetToShow();
        setDetailFragment(SubscriptionItemFragment.newInstance(subscriptionSetId));
    }
}
