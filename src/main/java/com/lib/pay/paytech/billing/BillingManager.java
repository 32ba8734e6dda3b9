/*
 * Wraps a billing client for one activity and relays its asynchronous results to a single
 * BillingUpdatesListener. The constructor starts connecting at once and records the setup code,
 * notifying the listener only on success. Sku queries, purchase flows and consumes pass straight
 * through. Purchases reported back are signature-checked before the listener sees them, and
 * destroy ends the connection and resets the code to -1.
 */
package com.lib.pay.paytech.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.util.BillingHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing client and hands on its answers, keeping only verified purchases.
 */
public class BillingManager implements BillingClient.PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Listener for the billing client's state, consumed and updated purchases.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Stays -1 until setup reports, and again after destroy; otherwise it holds the last setup
     * code, 0 being OK.
     */
    private int mBillingClientResponseCode = -1;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = new BillingClient(activity, this);
        mBillingClient.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                mBillingClientResponseCode = responseCode;
                // A failed setup still stores its code but sends no callback, so that code is the
                // only sign of the failure.
                if (responseCode == BillingClient.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            }
        });
    }

    /**
     * Returns -1 while not connected, else the connection's response code.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList,
                                     SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(itemType, skuList, listener);
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        mBillingClient.launchBillingFlow(mActivity, skuId, billingType);
    }

    public void consumeAsync(String purchaseToken) {
        mBillingClient.consumeAsync(purchaseToken, new BillingClient.ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                // The argument order flips here: the client gives (code, token), and the listener
                // takes (token, code).
                mBillingUpdatesListener.onConsumeFinished(token, responseCode);
            }
        });
    }

    public void destroy() {
        mBillingClient.endConnection();
        mBillingClientResponseCode = -1;
    }

    /**
     * Hands on, with the response code, only the purchases whose signature is verified.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A fresh list always goes on, so the listener never gets null: a cancelled flow with null
        // purchases arrives as an empty list.
        List<Purchase> verified = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // A purchase that fails the check is only logged and dropped, while the original
                // response code still goes on, so OK can arrive with an empty list.
                if (verifyValidSignature(purchase.d(), purchase.e())) {
                    verified.add(purchase);
                } else {
                    BillingHelper.b(TAG, "Got a purchase: " + purchase.b() + "; but signature is bad. Skipping...");
                }
            }
        }
        mBillingUpdatesListener.onPurchasesUpdated(responseCode, verified);
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // Checks against the built-in key; an IOException, as from a malformed key, counts as
            // unverified instead of propagating.
            return Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            BillingHelper.b(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
