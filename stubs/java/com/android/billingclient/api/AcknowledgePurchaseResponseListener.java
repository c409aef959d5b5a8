// Stand-in for Google Play Billing Library 4.x (AcknowledgePurchaseResponseListener).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
