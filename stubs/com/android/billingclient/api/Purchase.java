// Stand-in for the Google Play Billing library (not served by a registry reached here):
// a purchase, as the store's JSON and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    /** The order id. */
    public String a() {
        return parsed.optString("orderId");
    }

    /** The product id (sku). */
    public String b() {
        return parsed.optString("productId");
    }

    /** The purchase token. */
    public String c() {
        return parsed.optString("purchaseToken");
    }

    /** The purchase's JSON, as signed. */
    public String d() {
        return json;
    }

    /** The signature. */
    public String e() {
        return signature;
    }
}
