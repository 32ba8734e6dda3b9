// Stand-in for the Google Play Billing library (not served by a registry reached here): its log helper.
package com.android.billingclient.util;

import android.util.Log;

public class BillingHelper {

    /** Logs a warning. */
    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }
}
