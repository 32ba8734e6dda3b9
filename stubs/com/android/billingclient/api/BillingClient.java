// Stand-in for the Google Play Billing library's client and the Play store behind it (neither is
// served by a registry reached here). It connects at once and answers every purchase flow unpaid
// (USER_CANCELED); nothing outside the tests hands it a paid purchase.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    /** The purchase the store answers a flow for its sku with; none, so nothing is paid. */
    static Purchase paidPurchase;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    public BillingClient(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports setup as OK at once on the calling thread, whereas the Play Billing library
        // connects to the store service asynchronously.
        listener.onBillingSetupFinished(OK);
    }

    /** The stand-in holds no connection to close. */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skuList) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(OK, details);
    }

    public void launchBillingFlow(Activity activity, String sku, String itemType) {
        Purchase purchase = paidPurchase;
        if (purchase != null && purchase.b().equals(sku)) {
            purchasesUpdatedListener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(USER_CANCELED, null);
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        // Answers OK for any token without checking it, whereas the library asks the store and can
        // report an error.
        listener.onConsumeResponse(OK, purchaseToken);
    }
}
