/*
 * Wraps the Play Billing client in a process-wide singleton. The singleton connects when it is
 * built and reports whether setup succeeded through a one-shot observer broadcast. After that it
 * serves price lookups, purchase flows and purchase inventory queries. Requests go out through
 * queryProductDetails or queryPurchases, and the outcome of a purchase flow comes back through
 * purchaseListener. For a completed purchase, purchaseListener verifies in-app items with the
 * server on a worker thread, then acknowledges the purchase and tells the PurchaseObserver that
 * startPurchase stored. One purchase is tracked at a time, because startPurchase overwrites the
 * shared currentlyPurchased fields and observers that the listeners read later.
 */
package com.mitavik.mobile.lingvo.shop.purchases;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;

import android.app.Activity;
import android.database.Observable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.collection.ArraySet;

import com.mitavik.mobile.android.lingvo.engine.ILicenseManager;
import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.LicenseException;
import com.mitavik.mobile.lingvo.shop.model.LingvoServerClient;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Subscription;
import com.mitavik.mobile.lingvo.shop.model.states.PackageSaleState;
import com.mitavik.mobile.lingvo.shop.model.states.SubscriptionState;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PurchaseHelper {
    /**
     * Holds the callers waiting for the singleton's setup; internalInitializationObserver notifies
     * them once and then removes them all.
     */
    public static final InitializationObservable initializationObservable = new InitializationObservable();

    /**
     * Given to the singleton's constructor. It stores the result in the static flags before
     * broadcasting, so a later registerDisposableObserver call gets the stored answer at once
     * instead of registering. Unregistering everyone after the broadcast is what makes each
     * registered observer fire at most once.
     */
    public static final InitializationObserver internalInitializationObserver = new InitializationObserver() {
        @Override
        public void onCompletion(boolean isSuccessful) {
            instanceIsInitializedSuccessfully = isSuccessful;
            instanceIsInitialized = true;
            initializationObservable.onCompletion(isSuccessful);
            initializationObservable.unregisterAll();
        }
    };


    public interface ResultObserver<T> {
        void onCompletion(T result);
    }

    public interface InitializationObserver {
        void onCompletion(boolean isSuccessful);
    }

    public interface InventoryObserver {
        void onQueryCompleted(boolean isOk) throws InterruptedException;
    }

    /**
     * Gets ERROR with a null sku for failed or unverifiable purchases. It gets ERROR with the
     * product id for a pending purchase, and USER_CANCELED with null. It gets
     * FEATURE_NOT_SUPPORTED when subscriptions are unavailable, and the acknowledge response code
     * with the product id after an acknowledgement.
     */
    public interface PurchaseObserver {
        /** See {@link BillingClient.BillingResponseCode} for possible values */
        void onCompletion(int responseCode, String sku);
    }

    public static final class InitializationObservable extends Observable<InitializationObserver> {
        private InitializationObservable() {
        }

        public void onCompletion(boolean isSuccessful) {
            for (InitializationObserver observer : mObservers) {
                observer.onCompletion(isSuccessful);
            }
        }
    }

    /**
     * Created lazily by registerDisposableObserver. It stays set even when setup failed, but
     * getInstance hides it in that case.
     */
    public static PurchaseHelper instance = null;

    /**
     * Set only by internalInitializationObserver: the first flag means setup finished either way,
     * the second that it succeeded.
     */
    public static boolean instanceIsInitialized = false;
    public static boolean instanceIsInitializedSuccessfully = false;

    /**
     * Set from isFeatureSupported once setup succeeds. It gates querySubscriptions and
     * subscription purchases in startPurchase.
     */
    public boolean subscriptionsAreSupported = false;

    /**
     * Keyed by "orderId sku" with the purchase time, filled by queryPurchases for acknowledged
     * in-app purchases that server verification accepted or rejected. Entries accumulate across
     * queries and are not cleared here.
     */
    public HashMap<String, Long> successRecoveryHashMap = new HashMap<>();
    public HashMap<String, Long> unSuccessRecoveryHashMap = new HashMap<>();
    /**
     * Replaced only by in-app purchase queries that return a non-null list. It starts empty.
     */
    public List<Purchase> purchaseList = new ArrayList<>();
    /**
     * Maps sku to purchase time. It is replaced by a fresh map at the start of each
     * queryPurchaseInfo or queryPurchases call and is null before the first call.
     */
    public HashMap<String, Long> purchaseInfo;

    /**
     * Returns null both while setup is pending and after failed setup, so callers must first wait
     * through registerDisposableObserver.
     */
    public static PurchaseHelper getInstance() {
        return instanceIsInitializedSuccessfully ? instance : null;
    }

    /**
     * If setup already finished, the callback runs synchronously and nothing is registered.
     * Otherwise the observer is queued, and only the first such call builds the singleton; later
     * calls before completion just add observers.
     */
    public static void registerDisposableObserver(InitializationObserver initializationObserver) {
        if (instanceIsInitialized) {
            initializationObserver.onCompletion(instanceIsInitializedSuccessfully);
            return;
        }

        initializationObservable.registerObserver(initializationObserver);
        if (instance == null) {
            instance = new PurchaseHelper(internalInitializationObserver);
        }
    }

    public static boolean isInitialized() {
        return instanceIsInitialized;
    }



    /**
     * Nullable by type, but the constructor always assigns it.
     */
    @Nullable public BillingClient billingClient;
    /**
     * Receives each setup result from billingClientStateListener, including repeats after a
     * reconnect.
     */
    @Nullable public final InitializationObserver initializationObserver;
    /**
     * These four fields describe the single in-flight purchase. startPurchase writes them, and
     * purchaseListener and acknowledgeListener read them later, since the billing callback carries
     * only the result.
     */
    @Nullable public InventoryObserver purchaseRelatedInventoryObserver;
    @Nullable public PurchaseObserver purchaseObserver;
    @Nullable public PurchaseType currentlyPurchasedType;
    @Nullable public String currentlyPurchasedProductId;


    /**
     * Java runs field initializers before this body, so purchaseListener and
     * billingClientStateListener are already built even though they are declared further down. The
     * connection result arrives later at billingClientStateListener.
     */
    public PurchaseHelper(@Nullable final InitializationObserver initializationObserver) {

        this.initializationObserver = initializationObserver;

        final BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(LingvoApplication.getContext());
        billingClientBuilder.setListener(purchaseListener);
        billingClientBuilder.enablePendingPurchases();
        billingClient = billingClientBuilder.build();

        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Looks up the in-app details of one sku and passes the localized price of the first entry.
     * The observer gets null on a non-OK response, a null list or an empty list.
     */
    public void queryProductLocalPrice(String skuID,final ResultObserver<String> resultObserver) {

        final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                markAsynchronousOperationAsEnded();
                if (billingResult.getResponseCode() != OK) {
                    resultObserver.onCompletion(null);
                    return;
                }

                if (skuDetailsList == null) {
                    resultObserver.onCompletion(null);
                    return;
                }

                if (skuDetailsList.isEmpty()) {
                    resultObserver.onCompletion(null);
                    return;
                }

                resultObserver.onCompletion(skuDetailsList.get(0).getPrice());
            }
        };
        queryProductDetails(PurchaseType.IN_APP, skuID, skuDetailsResponseListener);


    }

    /**
     * Passing a null product id makes queryPurchases process every in-app purchase.
     */
    public void queryInAppPurchases(InventoryObserver inventoryObserver) {
        queryPurchases(PurchaseType.IN_APP, inventoryObserver, null);
    }

    /**
     * Does nothing when subscriptions are unsupported. Otherwise it chains two asynchronous steps:
     * the details lookup for all subscription ids stores each original price in ProductRepository.
     * Only after an OK, non-null response does it query purchases to refresh every subscription's
     * state.
     */
    public void querySubscriptions() {
        if (!subscriptionsAreSupported) {
            return;
        }

        final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                markAsynchronousOperationAsEnded();
                if (billingResult.getResponseCode() != OK) {
                    return;
                }

                if (skuDetailsList == null) {
                    return;
                }

                for (SkuDetails skuDetails : skuDetailsList) {
                    ProductRepository.getInstance().setSubscriptionPrice(skuDetails.getSku(), skuDetails.getOriginalPrice());
                }
                queryPurchases(PurchaseType.SUBSCRIPTION, emptyInventoryObserver, null);
            }
        };
        queryProductDetails(PurchaseType.SUBSCRIPTION, ProductRepository.getInstance().getSubscriptionIds(), skuDetailsResponseListener);

    }

    /**
     * Marks the product BEING_PURCHASED, looks up its details and launches the billing flow. The
     * outcome then arrives at purchaseListener. An unsupported subscription is answered at once
     * with FEATURE_NOT_SUPPORTED, before any shared field is written.
     */
    public void startPurchase(
            final Activity activity,
            PurchaseType purchaseType,
            final String productId,
            PurchaseObserver purchaseObserver,
            InventoryObserver purchaseRelatedInventoryObserver) {
        if (purchaseType == PurchaseType.SUBSCRIPTION && !subscriptionsAreSupported) {
            purchaseObserver.onCompletion(FEATURE_NOT_SUPPORTED, productId);
            return;
        }
        currentlyPurchasedProductId = productId;
        currentlyPurchasedType = purchaseType;
        this.purchaseRelatedInventoryObserver = purchaseRelatedInventoryObserver;
        this.purchaseObserver = purchaseObserver;

        // Only IN_APP and SUBSCRIPTION are handled; any other type throws before a query is sent.
        switch (purchaseType) {
            case IN_APP:
                ProductRepository.getInstance().setPackageSaleState(currentlyPurchasedProductId, PackageSaleState.BEING_PURCHASED);
                break;
            case SUBSCRIPTION:
                ProductRepository.getInstance().setSubscriptionState(currentlyPurchasedProductId, SubscriptionState.BEING_PURCHASED);
                break;
            default:
                throw new IllegalArgumentException("Unexpected purchase type " + purchaseType);
        }

        final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // A failed product lookup is a failure (no sku), not a pending purchase.
                if (billingResult.getResponseCode() != OK) {
                    purchaseObserver.onCompletion(billingResult.getResponseCode(), null);
                    return;
                }

                if (skuDetailsList == null) {
                    purchaseObserver.onCompletion(ERROR, null);
                    return;
                }

                if (skuDetailsList.isEmpty()) {
                    purchaseObserver.onCompletion(ERROR, null);
                    return;
                }

                final BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                final SkuDetails skuDetails = skuDetailsList.get(0);
                billingFlowParamsBuilder.setSkuDetails(skuDetails);
                final BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
                // Throws IllegalStateException if the connection dropped since the lookup was
                // sent.
                requireReadyBillingClient("Purchase").launchBillingFlow(activity, billingFlowParams);
            }
        };
        queryProductDetails(purchaseType, currentlyPurchasedProductId, skuDetailsResponseListener);
    }

    /**
     * Used for background acknowledgements during inventory recovery, where no one waits for the
     * result.
     */
    public final AcknowledgePurchaseResponseListener emptyAcknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    /**
     * Finishes a purchase flow whatever the acknowledge result. A subscription is marked purchased
     * with auto-renewal on, then the purchase observer gets the acknowledge response code with the
     * product id. In-app sale state is not changed here.
     */
    public final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (currentlyPurchasedType == PurchaseType.SUBSCRIPTION) {
                ProductRepository.getInstance().setSubscriptionState(currentlyPurchasedProductId, SubscriptionState.PURCHASED);
                ProductRepository.getInstance().setSubscriptionAutoRenewal(currentlyPurchasedProductId, true);
            }
            onPurchaseCompletion(billingResult.getResponseCode(), currentlyPurchasedProductId);
        }
    };

    /**
     * A failed setup is logged and reported, then signalled as failure. On success, subscription
     * support is probed before success is signalled, so observers already see
     * subscriptionsAreSupported set.
     */
    public final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() != OK) {
                FileUtils.logErrorInFile("Billing", billingResult.getDebugMessage());
                notifyOnIssue(billingResult.getDebugMessage());
                initializationObserver.onCompletion(false);
                CrashlyticsInteractor.getInstance().reportNonFatalIssue("ErrorInPurchaseHelper: " + "billingResult.getResponseCode() = " + billingResult.getResponseCode() + ". Debug message: " + billingResult.getDebugMessage());

                return;
            }
            final BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            subscriptionsAreSupported = result.getResponseCode() == OK;
            initializationObserver.onCompletion(true);
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Reconnecting with the same listener makes onBillingSetupFinished run again, so
            // initializationObserver receives a second result.
            billingClient.startConnection(this);
        }
    };

    /**
     * Used for queries whose outcome no caller needs.
     */
    public final InventoryObserver emptyInventoryObserver = new InventoryObserver() {
        @Override
        public void onQueryCompleted(boolean isOk) {

        }
    };


    public final void notifyOnIssue(String message) {
        CrashlyticsInteractor.getInstance().reportNonFatalIssue(message);
        FileUtils.logErrorInFile("Purchase", message);
    }

    /**
     * Common exit for purchase-flow outcomes; purchaseObserver must already have been set by
     * startPurchase.
     */
    public final void onPurchaseCompletion(int responseCode, String sku) {
        markAsynchronousOperationAsEnded();

        purchaseObserver.onCompletion(responseCode, sku);
    }

    /**
     * Wraps one id in a list for the list-based overload.
     */
    public final void queryProductDetails(PurchaseType purchaseType, String skuID, SkuDetailsResponseListener skuDetailsResponseListener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuID);
        queryProductDetails(purchaseType, skuList, skuDetailsResponseListener);
    }

    /**
     * Sends the details request asynchronously; throws IllegalStateException when the client is
     * not connected.
     */
    public final void queryProductDetails(PurchaseType purchaseType, List<String> skuList, SkuDetailsResponseListener skuDetailsResponseListener) {
        if (!tryToStartAsynchronousOperation()) return;
        final SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList);
        skuDetailsParamsBuilder.setType(purchaseType.skuType);
        final SkuDetailsParams skuDetailsParams = skuDetailsParamsBuilder.build();
        requireReadyBillingClient("Product Query").querySkuDetailsAsync(skuDetailsParams, skuDetailsResponseListener);
    }

    /**
     * Runs the blocking queryPurchases overload on a long-task thread, then delivers the result to
     * the observer on the UI thread.
     */
    public final void queryPurchases(final PurchaseType purchaseType, final InventoryObserver inventoryObserver, @Nullable final String purchaseProductId) {
        if (!tryToStartAsynchronousOperation()) return;
        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @WorkerThread
            @Override
            public void run() {
                int responseCode = 0;
                try {
                    responseCode = queryPurchases(purchaseType, purchaseProductId);
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
                // Only an OK result counts as success, so an ERROR from unacknowledged or
                // unverified purchases reaches the observer as false.
                final boolean resultIsOk = responseCode == OK;
                TaskExecutor.getInstance().executeUiTask(new Runnable() {
                    @UiThread
                    @Override
                    public void run() {
                        markAsynchronousOperationAsEnded();
                        try {
                            inventoryObserver.onQueryCompleted(resultIsOk);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * True for an empty, non-null list. That includes the initial state before any in-app query
     * has stored a list.
     */
    public boolean isPurchaseListEmpty(){
        return (purchaseList != null) && (purchaseList.size() == 0);
    }

    public HashMap<String, Long> getSuccessRecoveryHashMap() {
        return successRecoveryHashMap;
    }

    public HashMap<String, Long> getUnSuccessRecoveryHashMap() {
        return unSuccessRecoveryHashMap;
    }

    public HashMap<String, Long> getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * Calls the client's synchronous queryPurchases on the calling thread. The map is reset first,
     * so after a failed or empty response it is left empty rather than holding old entries.
     */
    public void queryPurchaseInfo(PurchaseType purchaseType) {
        purchaseInfo = new HashMap<>();
        final Purchase.PurchasesResult purchasesResult = requireReadyBillingClient("Purchase Query").queryPurchases(purchaseType.skuType);
        if (purchasesResult.getResponseCode() != OK) {
            return;
        }

        final List<Purchase> purchaseList = purchasesResult.getPurchasesList();
        if (purchaseList == null) {
            return;
        }

        for (Purchase purchase : purchaseList) {
            // Only the first sku of each purchase is used as its key.
            final String sku = purchase.getSkus().get(0);
            purchaseInfo.put(sku, purchase.getPurchaseTime());
        }
    }

    /**
     * Blocking, because in-app verification calls the server. A non-OK billing response is
     * returned as it is. Otherwise OK comes back only if every processed in-app purchase was
     * already acknowledged and passed verification. For example, one verified purchase plus one
     * unacknowledged purchase gives ERROR, and the second is acknowledged in the background.
     */
    @WorkerThread
    public int queryPurchases(PurchaseType purchaseType, @Nullable String purchasedProductId) throws IOException, InterruptedException {
        purchaseInfo = new HashMap<>();
        final Purchase.PurchasesResult purchasesResult = requireReadyBillingClient("Purchase Query").queryPurchases(purchaseType.skuType);
        if (purchasesResult.getResponseCode() != OK) {
            return purchasesResult.getResponseCode();
        }

        final List<Purchase> purchaseList = purchasesResult.getPurchasesList();
        if (purchaseList == null) {
            return OK;
        }
        // Subscription queries leave the stored in-app list untouched.
        if (purchaseType == PurchaseType.IN_APP) {
            this.purchaseList = purchaseList;
        }

        // With a null purchasedProductId, every purchase is processed and its sku collected. With
        // an id given, only purchases of that sku are processed and the set stays empty.
        Set<String> activeProductIds = new ArraySet<>();
        boolean allPurchasesAreAcknowledged = true;
        for (Purchase purchase : purchaseList) {
            final String sku = purchase.getSkus().get(0);
            if (purchasedProductId == null) {
                activeProductIds.add(sku);
            } else if (!purchasedProductId.equals(sku)) {
                continue;
            }

            switch (purchaseType) {
                case IN_APP:
                    purchaseInfo.put(sku, purchase.getPurchaseTime());
                    if (purchase.isAcknowledged()) {
                        if (verifyPurchaseOnLingvoServer(purchase.getOriginalJson(), purchase.getSignature())) {
                            successRecoveryHashMap.put(purchase.getOrderId() + " " + sku, purchase.getPurchaseTime());
                        } else {
                            unSuccessRecoveryHashMap.put(purchase.getOrderId() + " " + sku, purchase.getPurchaseTime());
                            allPurchasesAreAcknowledged = false;
                        }
                    } else {
                        // An unacknowledged purchase is acknowledged without waiting and the
                        // recovery flag is raised. This call still returns ERROR, so a later query
                        // can confirm the purchase.
                        acknowledgePurchase(purchase, emptyAcknowledgeListener);
                        ApplicationState.getInstance().managePurchaseRecovery(true);
                        allPurchasesAreAcknowledged = false;
                    }
                    break;
                case SUBSCRIPTION:
                    final SubscriptionState purchaseState;
                    // A pending purchase maps to BEING_PURCHASED; any state other than the three
                    // listed throws.
                    switch (purchase.getPurchaseState()) {
                        case Purchase.PurchaseState.UNSPECIFIED_STATE:
                            purchaseState = SubscriptionState.UNKNOWN;
                            break;
                        case Purchase.PurchaseState.PURCHASED:
                            purchaseState = SubscriptionState.PURCHASED;
                            break;
                        case Purchase.PurchaseState.PENDING:
                            purchaseState = SubscriptionState.BEING_PURCHASED;
                            break;
                        default:
                            throw new IllegalArgumentException("Unexpected purchase state " + purchase.getPurchaseState());
                    }
                    ProductRepository.getInstance().setSubscriptionState(sku, purchaseState);
                    ProductRepository.getInstance().setSubscriptionAutoRenewal(sku, purchase.isAutoRenewing());
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected purchase type " + purchaseType);
            }
        }
        // Every subscription whose id is not in activeProductIds is reset to NOT_PURCHASED. After
        // a full query, that means subscriptions no current purchase carries.
        if (purchaseType == PurchaseType.SUBSCRIPTION) {
            for (Subscription subscription : ProductRepository.getInstance().getSubscriptions()) {
                if (activeProductIds.contains(subscription.id)) {
                    continue;
                }
                ProductRepository.getInstance().setSubscriptionState(subscription.id, SubscriptionState.NOT_PURCHASED);
            }
        }

        return allPurchasesAreAcknowledged ? OK : ERROR;
    }

    /**
     * Calls billingClient directly, without the readiness check of requireReadyBillingClient.
     */
    public final void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        final AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
        acknowledgePurchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        final AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Receives the outcome of the billing flow started by startPurchase. Only the first purchase
     * in the list is examined.
     */
    public final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
            switch (billingResult.getResponseCode()) {
                case OK: {
                    final Purchase purchase = getPurchase(purchaseList);

                    if (purchase == null) {
                        notifyOnIssue("No purchase");
                        onPurchaseCompletion(ERROR, null);
                        return;
                    }

                    switch (purchase.getPurchaseState()) {
                        case Purchase.PurchaseState.PURCHASED:
                            // Server verification performs network calls, so this work runs on a
                            // long-task thread. The acknowledge result then goes to
                            // acknowledgeListener.
                            TaskExecutor.getInstance().executeLongTask(new Runnable() {
                                @Override
                                public void run() {
                                    switch (currentlyPurchasedType) {
                                        case IN_APP:
                                            // An in-app purchase is acknowledged only after the
                                            // server accepts it; on rejection it stays
                                            // unacknowledged and the observer gets ERROR.
                                            // Subscriptions are acknowledged without server
                                            // verification.
                                            if (verifyPurchaseOnLingvoServer(purchase.getOriginalJson(), purchase.getSignature())) {
                                                acknowledgePurchase(purchase, acknowledgeListener);
                                            } else {
                                                notifyOnIssue("Failed purchase verification for " + purchase.getSkus().get(0));
                                                onPurchaseCompletion(ERROR, null);
                                            }
                                            break;
                                        case SUBSCRIPTION:
                                            acknowledgePurchase(purchase, acknowledgeListener);
                                            break;
                                        default:
                                            throw new IllegalArgumentException("Unexpected purchase type " + currentlyPurchasedType);
                                    }
                                }
                            });
                            break;

                        case Purchase.PurchaseState.UNSPECIFIED_STATE:
                            onPurchaseCompletion(ERROR, null);
                            break;

                        // A pending purchase is reported as ERROR but with the product id. That
                        // lets the observer tell it apart from failures, which pass null.
                        case Purchase.PurchaseState.PENDING:
                            onPurchaseCompletion(ERROR, currentlyPurchasedProductId);
                            break;

                        default:
                            throw new IllegalArgumentException("Unexpected purchase state " + purchase.getPurchaseState());
                    }

                    break;
                }

                case USER_CANCELED: {
                    onPurchaseCompletion(USER_CANCELED, null);
                    break;
                }

                // Runs an inventory query for just that product, so an owned item can be verified
                // or acknowledged. Its result goes to the InventoryObserver given to
                // startPurchase, and purchaseObserver is not called on this path.
                case ITEM_ALREADY_OWNED: {
                    queryPurchases(currentlyPurchasedType, purchaseRelatedInventoryObserver, currentlyPurchasedProductId);
                    break;
                }

                default: {
                    final String message = "Failed purchase for " + currentlyPurchasedProductId + ". " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage();
                    notifyOnIssue(message);
                    onPurchaseCompletion(ERROR, null);
                }
            }
        }

        // Returns the first purchase, or null for a null or empty list.
        public final Purchase getPurchase(@Nullable List<Purchase> purchaseList) {
            if (purchaseList == null) return null;
            if (purchaseList.isEmpty()) return null;
            return purchaseList.get(0);
        }

    };

    /**
     * Guards calls that need a live connection. It throws instead of returning null, so callers
     * never get an unusable client.
     */
    @NonNull
    public final BillingClient requireReadyBillingClient(String errorItemName) {
        if (billingClient == null || !billingClient.isReady()) {
            throw new IllegalStateException("Billing client is not set up for " + errorItemName);
        }
        return billingClient;
    }


    @WorkerThread
    public final boolean verifyPurchaseOnLingvoServer(String jsonSignature, String sign) {
        final String serialNumber;
        try {
            serialNumber = LingvoServerClient.getInstance().loadSerialNumber(jsonSignature, sign);
        } catch (LicenseException e) {
            notifyOnIssue("Licensing failed - " + e.getMessage());
            return false;
        }
        try {
            LingvoServerClient.getInstance().activateSerialNumber(serialNumber);
        } catch (IOException | ILicenseManager.LicenseErrorException e) {
            notifyOnIssue("Activation failed - " + e.getMessage());
            return false;
        }
        return true;
    }

     /**
      * Returns true, so queryProductDetails and queryPurchases always go on to send their request.
      */
     public final boolean tryToStartAsynchronousOperation() {
                return true;
     }


    public final void markAsynchronousOperationAsEnded() {

    }
}
