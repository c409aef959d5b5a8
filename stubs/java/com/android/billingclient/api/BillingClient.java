// Stand-in for Google Play Billing Library 4.x (com.android.billingclient.api.BillingClient): no store here, so
// every purchase flow ends unpaid (user cancelled); SKU details are priced from the app's catalogue
// (subscriptions by their period, from the store's price list below);
// owned purchases exist only when a test sets them with setPurchasesForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Subscription;
import com.mitavik.mobile.lingvo.shop.model.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, List<Purchase>> purchases = new HashMap<>();

    /**
     * Test hook: the purchases Play reports as owned for a SKU type ("inapp" or "subs").
     */
    public static synchronized void setPurchasesForTest(String skuType, Purchase... owned) {
        purchases.put(skuType, new ArrayList<>(Arrays.asList(owned)));
    }

    private static synchronized List<Purchase> getPurchases(String skuType) {
        List<Purchase> owned = purchases.get(skuType);
        return owned == null ? new ArrayList<Purchase>() : new ArrayList<>(owned);
    }

    /**
     * The context is neither kept nor used here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This is a no-op. build() succeeds whether or not this or setListener was called, while
         * the library's build throws IllegalArgumentException in either case.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                // Setup always succeeds on the main looper, and onBillingServiceDisconnected is
                // never called, unlike a real connection to Play.
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Subscriptions are always reported as supported and every other feature as unsupported,
        // whatever the device's Play Store supports.
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    /** The store's subscription prices by period. */
    private static final Map<SubscriptionPeriod, String> subscriptionPrices = new HashMap<>();
    static {
        subscriptionPrices.put(SubscriptionPeriod.P1W, "$0.99");
        subscriptionPrices.put(SubscriptionPeriod.P4W, "$2.49");
        subscriptionPrices.put(SubscriptionPeriod.P1M, "$2.99");
        subscriptionPrices.put(SubscriptionPeriod.P3M, "$7.99");
        subscriptionPrices.put(SubscriptionPeriod.P6M, "$14.99");
        subscriptionPrices.put(SubscriptionPeriod.P1Y, "$24.99");
    }

    /**
     * In-app SKUs are the catalogue's packages, priced in dollars from it; subscription SKUs are
     * the catalogue's subscriptions, priced by period; other SKUs are unknown.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            Package pack = "inapp".equals(params.getSkuType()) ? ProductRepository.getInstance().getPackageById(sku) : null;
            if (pack != null) {
                details.add(new SkuDetails(sku, String.format(Locale.US, "$%.2f", pack.price), String.format(Locale.US, "$%.2f", pack.originalPrice)));
            }
            for (Subscription subscription : "subs".equals(params.getSkuType()) ? ProductRepository.getInstance().getSubscriptions() : new ArrayList<Subscription>()) {
                if (subscription.id.equals(sku)) {
                    details.add(new SkuDetails(sku, subscriptionPrices.get(subscription.period), subscriptionPrices.get(subscription.period)));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * The flow opens and the user leaves it without paying.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not purchased"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), getPurchases(skuType));
    }

    /**
     * The params are ignored and the result is always OK. The Purchase keeps its acknowledged
     * value, so a later queryPurchases reports an unacknowledged purchase as still unacknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }
}
