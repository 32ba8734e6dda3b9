/*
 * Exposes one static entry point that hands a purchase request to PayController.showPurchase and
 * discards its boolean result.
 */
package com.itechviet.itech;

import com.lib.pay.paytech.PayController;

public class ControlAllAds {

    /**
     * Starts the purchase of itemId; once paid, it is posted back to postUrl with packageName.
     */
    public static void showPay(String itemId, String postUrl, String packageName) {
        PayController.showPurchase(itemId, postUrl, packageName);
    }
}
