/*
 * Shows one subscription set: its name, its localized description, one SubscriptionView per
 * subscription period, and a button that opens active subscriptions in the store. The set id
 * travels in the fragment arguments set by newInstance, and the presenter resolves the set from
 * it. setupViews binds the views once and wires purchase clicks and the store button back to the
 * presenter. When the presenter applies the SUBSCRIPTION_STATE element, tryToUpdateItemInformation
 * either shows every period unselected or shows only the selected one. It reveals the store button
 * only for a purchased subscription.
 */
package com.mitavik.mobile.lingvo.shop.subscriptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Subscription;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionPeriod;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionSet;
import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;
import com.mitavik.mobile.lingvo.ui.base.BaseFragment;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;

public final class SubscriptionItemFragment extends BaseFragment {
    /**
     * Use this factory rather than the constructor; getSubscriptionSetId throws when the argument
     * is missing.
     */
    public static SubscriptionItemFragment newInstance(String subscriptionSetId) {
        Bundle args = new Bundle();
        args.putString("KEY_SUBSCRIPTION_SET_ID", subscriptionSetId);
        SubscriptionItemFragment fragment = new SubscriptionItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public enum Element implements ViewElement {
        SUBSCRIPTION_STATE
    }

    /** Set of information about subscriptions. */
    public SubscriptionSet subscriptionSet;

    /** Map of subscriptions views by type of period. */
    public final Map<SubscriptionPeriod, SubscriptionView> subscriptionViews =
            new EnumMap<>(SubscriptionPeriod.class);

    /** Button to show active subscriptions in the Google Play. */
    public TextView showInGooglePlayButton;

    @Override
    public SubscriptionItemPresenter getPresenter() {
        return (SubscriptionItemPresenter) presenter;
    }

    @Override
    public Class<? extends BasePresenter> getPresenterType() {
        return SubscriptionItemPresenter.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_item, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void applyViewElement(ViewElement key, Object value) {
        // The value is ignored; this element only triggers a refresh from the current set.
        if (key == Element.SUBSCRIPTION_STATE) {
            tryToUpdateItemInformation();
        } else {
            super.applyViewElement(key, value);
        }
    }

    /**
     * Both a missing arguments bundle and a missing id raise IllegalArgumentException.
     */
    public String getSubscriptionSetId() {
        if(getArguments() == null) {
            throw new IllegalArgumentException("Incorrect fragment instantiation");
        }
        String subscriptionSet = getArguments().getString("KEY_SUBSCRIPTION_SET_ID");
        if (subscriptionSet == null) {
            throw new IllegalArgumentException("Incorrect fragment instantiation");
        }
        return subscriptionSet;
    }

    public final void setupViews(View view) {
        subscriptionSet = getPresenter().getSubscriptionSet();
        // With no set, the root view is hidden and no period views are bound, so later refreshes
        // return early on the null set.
        if (subscriptionSet == null) {
            view.findViewById(R.id.root).setVisibility(View.GONE);
            return;
        }

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(subscriptionSet.name);
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(subscriptionSet.getDescription(ApplicationState.getInstance().getApplicationLanguage()));
        showInGooglePlayButton = (TextView) view.findViewById(R.id.showInGooglePlay);
        showInGooglePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().showInGooglePlay();
            }
        });

        // Add all possible subscriptions variants; view ids are looked up by the period name
        for (SubscriptionPeriod subscriptionPeriod : SubscriptionPeriod.values()) {
            try {
                // Looks up the view id field in com.mitavik.mobile.lingvo.R.id, not in the
                // imported market R, using the period's toString in lower case; a period printing
                // as MONTH would need an id named month. getInt ignores its argument for a static
                // field.
                Field viewIdField = com.mitavik.mobile.lingvo.R.id.class.getDeclaredField(subscriptionPeriod.toString().toLowerCase());
                SubscriptionView subscriptionView = (SubscriptionView) view.findViewById(viewIdField.getInt(viewIdField));
                subscriptionViews.put(subscriptionPeriod, subscriptionView);
                // Each view gets its period's subscription from the set and forwards purchase
                // clicks, with the subscription id, to the presenter.
                subscriptionView.setSubscription(subscriptionSet.getSubscription(subscriptionPeriod),
                        new SubscriptionView.PurchaseListener() {
                            @Override
                            public void purchase(String subscriptionId) {
                                getPresenter().startSubscriptionPurchase(subscriptionId);
                            }
                        });
            } catch (Exception e) {
                // Any failure in this step ends as this RuntimeException naming the period. That
                // includes a missing field, a missing or wrongly typed view, or a null view
                // reaching setSubscription.
                throw new RuntimeException("Not handled subscription period " + subscriptionPeriod);
            }
        }
    }

    public final void tryToUpdateItemInformation() {
        if (subscriptionSet == null) return;
        Subscription selectedSubscription = subscriptionSet.getSelectedSubscription();
        for (SubscriptionPeriod subscriptionPeriod : SubscriptionPeriod.values()) {
            SubscriptionView subscriptionView = subscriptionViews.get(subscriptionPeriod);
            // Every period is mapped once setupViews has succeeded with a set, so a gap here means
            // setup did not run.
            if (subscriptionView == null) {
                throw new IllegalStateException("View should exist");
            }

            // With no selected subscription, every period stays visible and unselected. Otherwise
            // only the selected period stays, marked as selected, and the others are removed from
            // the layout.
            if (selectedSubscription == null) {
                subscriptionView.manageState(false);
                subscriptionView.setVisibility(View.VISIBLE);
            } else if (selectedSubscription.period == subscriptionPeriod) {
                subscriptionView.manageState(true);
                subscriptionView.setVisibility(View.VISIBLE);
            } else {
                subscriptionView.setVisibility(View.GONE);
            }
        }

        // Hidden first, then shown only when a selected subscription is in the PURCHASED state.
        showInGooglePlayButton.setVisibility(View.GONE);
        if (selectedSubscription != null) {
            if (selectedSubscription.getState() == SubscriptionState.PURCHASED) {
                showInGooglePlayButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
