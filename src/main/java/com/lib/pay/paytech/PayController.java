/*
 * Connects a BillingManager to an IPayTech listener for in-app purchases and reports results back
 * to it. The constructor stores the activity and a new BillingManager in static fields, so it must
 * run before addSkuRows, showPurchase or showPopupMessage, which use them; each new instance
 * replaces them. showPurchase records a post-back URL and package name under the item id and
 * starts the purchase flow. onPurchasesUpdated, called by the manager, consumes every returned
 * purchase, matches it against those records, notifies the listener and sends the post-back.
 */
package com.lib.pay.paytech;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.itechviet.itech.PostBackPaymentAsyncTask;
import com.lib.pay.paytech.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayController implements BillingManager.BillingUpdatesListener {

    public static BillingManager mBillingManager;
    public IPayTech mIPayTech;

    private static Activity activity;

    // Purchases started through showPurchase, keyed by sku, holding the two post-back values
    private static HashMap<String, ArrayList<String>> pendingPurchases = new HashMap<>();

    public PayController(Activity activity, IPayTech iPayTech) {
        PayController.activity = activity;
        this.mIPayTech = iPayTech;
        mBillingManager = new BillingManager(activity, this);
    }

    public static void addSkuRows(List<String> skuList) {
        mBillingManager.querySkuDetailsAsync("inapp", skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // A code of 0 is the billing library's success code; any other value is
                        // only logged and nothing is shown.
                        if (responseCode != 0) {
                            Log.w("PayController", "Unsuccessful query for type: inapp. Error code: " + responseCode);
                        } else if (skuDetailsList != null
                                && skuDetailsList.size() > 0) {
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                Log.w("PayController", "List Sku: " + skuDetailsList.get(i).a());
                                Log.w("PayController", "List Sku: " + skuDetailsList.get(i).toString());
                                // Every returned SkuDetails produces its own centered toast
                                // showing the value of a().
                                showPopupMessage(skuDetailsList.get(i).a());
                            }
                        }
                    }
                });
    }

    public static void onResume() {
    }

    public static void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    public static void showPopupMessage(final String msg) {
        // Toasts must be built on the UI thread, so the work is posted through the stored
        // activity, letting callers on any thread use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static boolean showPurchase(String itemId, String postUrl, String packageName) {
        boolean result = false;
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() > -1) {
            ArrayList<String> postBackValues = new ArrayList<>();
            postBackValues.add(postUrl);
            postBackValues.add(packageName);
            // A second call for the same item id replaces the earlier URL and package name, so
            // only the latest pair is posted back.
            pendingPurchases.put(itemId, postBackValues);
            mBillingManager.initiatePurchaseFlow(itemId, "inapp");
            result = true;
        } else {
            showPopupMessage("Show Purchase Fail !");
        }
        return result;
    }

    @Override
    public void onBillingClientSetupFinished() {
        Log.d("PayController", "onBillingClientSetupFinished Ok");
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d("PayController", "onConsumeFinished Ok : " + token);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0) {
            Log.d("PayController", "onPurchasesUpdated Ok : " + purchases.size());
            for (Purchase purchase : purchases) {
                // Every purchase in the update is consumed, including ones that were not started
                // through showPurchase.
                mBillingManager.consumeAsync(purchase.c());
                if (pendingPurchases != null && pendingPurchases.size() > 0) {
                    ArrayList<String> postBackValues = pendingPurchases.get(purchase.b());
                    // Both stored values are needed: index 0 is the post-back URL and index 1 the
                    // package name. The entry is removed before notifying, so a later update
                    // carrying the same b() value finds nothing and sends no second post-back.
                    if (postBackValues != null && postBackValues.size() > 1) {
                        pendingPurchases.remove(purchase.b());
                        mIPayTech.onPaySuccess(purchase.b());
                        new PostBackPaymentAsyncTask(activity, postBackValues.get(0), purchase.b(), postBackValues.get(1)).execute();
                    }
                }
                Log.d("PayController", "onPurchasesUpdated Ok : " + purchase.a() + " : " + purchase.b() + " : " + purchase.d());
            }
        } else if (responseCode == 1) {
            mIPayTech.onPayFail("BillingResponse.USER_CANCELED");
        } else {
            // Handle any other error codes.
            mIPayTech.onPayFail("Error");
        }
    }
}
