/*
 * An IntentService that turns billing intents into requests to the market billing service and
 * routes the results to a ResponseHandler, which wraps a DefaultPurchaseObserver. Requests go out
 * through runRequest. Those that run are kept in a static map by request id until a RESPONSE_CODE
 * intent delivers their result. Nonce-based requests also store a PurchaseTicket by nonce, so that
 * signed purchase data can later be checked against that ticket's key. requestFactory is set in
 * onCreate, and the request paths that read its packageName rely on that.
 */
package com.mitavik.mobile.lingvo.market.billing;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import unnamed.AppContext;
import unnamed.BillingBinder;
import unnamed.BillingRequest;
import unnamed.CheckBillingSupportedRequest;
import unnamed.ConfirmNotificationsRequestFactory;
import unnamed.DefaultPurchaseObserver;
import unnamed.LicenseException;
import unnamed.MarketBillingService;
import unnamed.MarketServiceConnector;
import unnamed.NonceRequestFactory;
import unnamed.Order;
import unnamed.OrderState;
import unnamed.PurchaseInformationRequestFactory;
import unnamed.PurchaseObserver;
import unnamed.PurchaseRequest;
import unnamed.PurchaseState;
import unnamed.PurchaseTicket;
import unnamed.RequestFactory;
import unnamed.ResponseCode;
import unnamed.ResponseHandler;
import unnamed.RestoreTransactionsRequestFactory;
import unnamed.Security;
import unnamed.SignedData;
import unnamed.VerificationException;

public class BillingService extends IntentService {
    /**
     * Keyed by requestId. runRequest adds an entry when request.run returns true, and a
     * RESPONSE_CODE intent removes it. Being static, the map is shared by every instance of this
     * service.
     */
    private static final HashMap pendingRequests = new HashMap();
    /**
     * Keyed by nonce. dispatchRequest adds a ticket only after its request ran, and
     * handlePurchaseData reads the ticket back to get the verification key.
     */
    private static final HashMap purchaseTickets = new HashMap();
    private final BillingBinder binder = new BillingBinder(this, (byte) 0);
    private final MarketServiceConnector requestQueue = new MarketServiceConnector(this);
    private final PurchaseObserver observer = new DefaultPurchaseObserver();
    /**
     * Null until onCreate runs.
     */
    private RequestFactory requestFactory;
    public final ResponseHandler notifier = new ResponseHandler(this.observer);

    public BillingService() {
        super("BillingService");
    }

    /**
     * Static accessor for other classes; it returns null if onCreate has not yet run on the given
     * instance.
     */
    public static RequestFactory getRequestFactory(BillingService billingService) {
        return billingService.requestFactory;
    }

    private void sendResponse(BillingRequest request, ResponseCode responseCode) {
        new StringBuilder().append(request.getClass().getSimpleName()).append(": ").append(responseCode);
        // The request itself decides how to react to the code, with the shared notifier as its
        // target.
        request.onResponseCode(responseCode, this.notifier);
    }

    /**
     * The request is built with the nonce of a freshly generated ticket, so the later signed reply
     * carries that nonce and handlePurchaseData can find the ticket. If ticket generation throws,
     * a request is built with nonce 0 only so that RESULT_ERROR can be reported through it.
     */
    private void dispatchRequest(NonceRequestFactory factory) {
        try {
            PurchaseTicket ticket = Security.generateTicket();
            long nonce = ticket.nonce;
            BillingRequest request = factory.createRequest(nonce);
            if (runRequest(request)) {
                purchaseTickets.put(Long.valueOf(nonce), ticket);
            } else {
                sendResponse(request, ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        } catch (VerificationException e) {
            sendResponse(factory.createRequest(0L), ResponseCode.RESULT_ERROR);
        }
    }

    /**
     * Returns true once request.run completes, whether or not the request was kept as pending. It
     * returns false when no service is available or run throws NullPointerException.
     */
    private boolean runRequest(BillingRequest request) {
        new StringBuilder("runRequest(): ").append(request.toString());
        while (true) {
            MarketBillingService service = this.requestQueue.getService();
            if (service == null) {
                return false;
            }
            try {
                if (request.run(service, this.notifier)) {
                    // Only requests that expect a later RESPONSE_CODE are stored, so that
                    // onHandleIntent can match the code to them by requestId.
                    pendingRequests.put(Long.valueOf(request.requestId), request);
                }
                return true;
            } catch (RemoteException e) {
                // The connection was lost: drop it and retry with a fresh one
                this.requestQueue.unbind();
                continue;
            } catch (NullPointerException e) {
            }
            return false;
        }
    }

    /**
     * Any VerificationException, from parsing or from verification, drops the whole message, so no
     * orders are reported and nothing is confirmed.
     */
    private void handlePurchaseData(String signedDataText, String signature) {
        new StringBuilder("signedData: ").append(String.valueOf(signedDataText));
        new StringBuilder("signature: ").append(String.valueOf(signature));
        try {
            SignedData signedData = SignedData.parse(signedDataText);
            PurchaseTicket ticket = (PurchaseTicket) purchaseTickets.get(Long.valueOf(signedData.nonce));
            if (ticket == null) {
                new StringBuilder("Purchase ticket not found, nonce: ").append(signedData.nonce);
                new NoSuchElementException();
                // Data whose nonce has no stored ticket is ignored, since there is no key to
                // verify it with.
                return;
            }
            List<String> verifiedIds = Security.verifyPurchase(signedDataText, signature, ticket.key).verifiedIds;
            for (String verifiedId : verifiedIds) {
                if (verifiedId != null) {
                    try {
                        // Any LicenseException is swallowed per id, so one failed activation does
                        // not stop the rest.
                        AppContext.instance.getServices().getLicenseManager().activate(verifiedId);
                    } catch (LicenseException e) {
                    }
                }
            }
            List<Order> orders = signedData.orders;
            ArrayList notificationIds = new ArrayList(orders.size());
            for (Order order : orders) {
                if (order.notificationId != null) {
                    notificationIds.add(order.notificationId);
                }
                // Only OrderState.PURCHASED maps to PURCHASED; every other order state is reported
                // as NOT_PURCHASED.
                this.notifier.onPurchaseStateChanged(order.state == OrderState.PURCHASED ? PurchaseState.PURCHASED : PurchaseState.NOT_PURCHASED, order.productId);
            }
            if (!notificationIds.isEmpty()) {
                String[] ids = (String[]) notificationIds.toArray(new String[notificationIds.size()]);
                RequestFactory factory = this.requestFactory;
                // Goes through dispatchRequest, so the confirmation gets its own nonce and ticket.
                dispatchRequest(new ConfirmNotificationsRequestFactory(factory.packageName, ids));
            }
        } catch (VerificationException e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The package name is stamped into every request this factory's packageName feeds.
        this.requestFactory = new RequestFactory(getPackageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the market service connection held by the connector.
        this.requestQueue.unbind();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new StringBuilder("onHandleIntent(): ").append(intent);
        String action = intent.getAction();
        if ("com.mitavik.mobile.lingvo.market.GET_PURCHASE_INFORMATION".equals(action)) {
            String notificationId = intent.getStringExtra("notification_id");
            dispatchRequest(new PurchaseInformationRequestFactory(this, notificationId));
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            handlePurchaseData(intent.getStringExtra("inapp_signed_data"), intent.getStringExtra("inapp_signature"));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing request_id gives -1. That finds no pending request, and the remove below
            // is then harmless.
            long requestId = intent.getLongExtra("request_id", -1);
            // A missing response_code defaults to the ordinal of RESULT_ERROR, which fromOrdinal
            // maps back to that code.
            ResponseCode responseCode = ResponseCode.fromOrdinal(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
            BillingRequest request = (BillingRequest) pendingRequests.get(Long.valueOf(requestId));
            if (request != null) {
                sendResponse(request, responseCode);
            }
            pendingRequests.remove(Long.valueOf(requestId));
        } else if ("com.mitavik.mobile.lingvo.market.CHECK_BILLING_SUPPORTED".equals(action)) {
            RequestFactory factory = this.requestFactory;
            if (!runRequest(new CheckBillingSupportedRequest(factory.packageName))) {
                // If the service cannot be reached, billing is reported as unsupported.
                this.notifier.onBillingSupported(false);
            }
        } else if ("com.mitavik.mobile.lingvo.market.REQUEST_PURCHASE".equals(action)) {
            String productId = intent.getStringExtra("product_id");
            String developerPayload = intent.getStringExtra("developer_payload");
            RequestFactory factory = this.requestFactory;
            // Purchases run directly rather than through dispatchRequest, so no ticket is stored
            // for them.
            if (!runRequest(new PurchaseRequest(factory.packageName, productId, developerPayload))) {
                this.notifier.onPurchaseRequestResponse(ResponseCode.RESULT_SERVICE_UNAVAILABLE, productId, developerPayload);
            }
        } else if ("com.mitavik.mobile.lingvo.market.RESTORE_TRANSACTIONS".equals(action)) {
            dispatchRequest(new RestoreTransactionsRequestFactory(this));
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind, instead of onBind, when clients bind again.
        return true;
    }
}
