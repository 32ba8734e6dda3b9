// Stand-in for the Google Play Billing library (not served by a registry reached here): a product's details.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    /**
     * Takes the sku itself, not the JSON that the library's constructor parses.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    /** The sku. */
    public String a() {
        return sku;
    }
}
