/*
 * Gives the billing client one in-app purchase of the paid package before the first start, then
 * walks onboarding into purchase recovery. Recovery must report that not all purchases were
 * restored, and the package must stay NOT_PURCHASED.
 */
package com.mitavik.mobile.lingvo.shop.purchases;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.states.PackageState;
import com.mitavik.mobile.lingvo.shop.packages.ShopTest;
import com.mitavik.stubs.host.AppStart;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A purchase Play reports is restored only when the licence server verifies it; it never does here. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecoveryTest {
    @Test
    public void purchaseRefusedByTheServerIsNotRecoveredAndLicensesNothing() throws JSONException {
        // This must be set before launch, so that the recovery at first start sees the purchase.
        // The JSON holds a product id, a purchase time and a token, and comes with a signature
        // string.
        BillingClient.setPurchasesForTest("inapp", new Purchase(
                "{\"productId\": \"com.mitavik.lingvomobile.pack.enruextended\", \"purchaseTime\": 1765900800000, \"purchaseToken\": \"token\"}", "signature"));
        final Activity recovery = StartTest.passOnboarding(AppStart.launch());
        assertEquals(PurchaseRecoveryActivity.class, recovery.getClass());
        // The expected message is read from resources, so the check follows the resource text
        // whatever its wording.
        assertEquals(recovery.getString(R.string.messageNotAllPurchasesAreRecovered), ShopTest.confirm(recovery).get(0));
        assertEquals(PackageState.NOT_PURCHASED, ProductRepository.getInstance().getPackageState("com.mitavik.lingvomobile.pack.enruextended"));
    }
}
