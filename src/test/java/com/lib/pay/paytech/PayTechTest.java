/*
 * Robolectric tests drive the sample activity through PayController and BillingManager against the
 * billing client in stubs. storeAnswers plants the purchase that client reports as paid, and
 * tearDown clears it and the static manager so no test sees another's state. RecordingActivity
 * turns each pay callback into text so tests can compare the exact sequence.
 */
package com.lib.pay.paytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.itechviet.itech.ControlAllAds;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTechTest {

    /** The sample activity, recording what the pay module tells it. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Tests compare the whole list, so an extra or repeated callback fails them.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onPaySuccess(String sku) {
            heard.add("success " + sku);
        }

        @Override
        public void onPayFail(String error) {
            heard.add("fail " + error);
        }
    }

    /** Test-only: makes the store stand-in answer a flow for this purchase's sku as paid. */
    private static void storeAnswers(Purchase purchase) throws Exception {
        // The field is static in BillingClient, so one reflective set affects every client, and
        // null restores the unpaid default.
        Field field = BillingClient.class.getDeclaredField("paidPurchase");
        field.setAccessible(true);
        field.set(null, purchase);
    }

    private static Purchase purchase(String sku) throws Exception {
        // Its token is token- plus the sku, as the consume log expects. Its empty signature is
        // accepted for android.test.purchased but rejected for other.product.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + sku + "\"}", "");
    }

    private static RecordingActivity launch() {
        return Robolectric.buildActivity(RecordingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        storeAnswers(null);
        // The manager is static, so without this it would survive into the next test.
        PayController.mBillingManager = null;
    }

    @Test
    public void launchShowsTheButtonAndConnectsBilling() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, activity.pLinearLayout.getChildCount());
        assertEquals("showBannerAds", ((Button) activity.pLinearLayout.getChildAt(0)).getText().toString());
        // 0 is the client's OK, so launching the activity alone has connected billing.
        assertEquals(0, PayController.mBillingManager.getBillingClientResponseCode());
    }

    @Test
    public void unpaidPurchaseFromTheButtonFails() {
        RecordingActivity activity = launch();
        activity.pLinearLayout.getChildAt(0).performClick();
        // With nothing planted, the flow ends USER_CANCELED without purchases, which the activity
        // hears as this single fail message.
        assertEquals(Arrays.asList("fail BillingResponse.USER_CANCELED"), activity.heard);
    }

    @Test
    public void paidPurchaseIsConsumedReportedAndPostedBack() throws Exception {
        storeAnswers(purchase("android.test.purchased"));
        RecordingActivity activity = launch();
        activity.pLinearLayout.getChildAt(0).performClick();
        assertEquals(Arrays.asList("success android.test.purchased"), activity.heard);
        assertTrue(ShadowLog.getLogsForTag("PayController").stream()
                .anyMatch(log -> log.msg.equals("onConsumeFinished Ok : token-android.test.purchased")));

        BlockingQueue<String> posts = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back to build the post-back url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request body is queued, and poll below waits up to ten seconds because the post
            // runs on a background thread.
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // This second purchase, made through ControlAllAds with a url on the local server, is
            // what produces the post checked below.
            ControlAllAds.showPay("android.test.purchased",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/pay", "com.lib.pay.paytech");
            assertEquals("sku=android.test.purchased&packageName=com.lib.pay.paytech",
                    posts.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void purchaseThatSecurityRefusesReachesNobody() throws Exception {
        storeAnswers(purchase("other.product"));
        RecordingActivity activity = launch();
        // Verification drops the unsigned other.product purchase, so the activity hears neither
        // success nor fail.
        ControlAllAds.showPay("other.product", "PAY_ITEMS", "1.99");
        assertEquals(new ArrayList<String>(), activity.heard);
    }

    @Test
    public void skuDetailsAreShownAsToasts() {
        launch();
        // Each listed sku gets its details back at once and should show as its own toast.
        PayController.addSkuRows(Arrays.asList("gold", "silver"));
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("gold") && ShadowToast.showedToast("silver"));
    }

    @Test
    public void purchaseAfterReleaseIsRefused() {
        // Destroying the activity ends billing and resets the code to -1, after which showPurchase
        // returns false and shows a failure toast.
        Robolectric.buildActivity(RecordingActivity.class).setup().destroy();
        assertEquals(-1, PayController.mBillingManager.getBillingClientResponseCode());
        assertFalse(PayController.showPurchase("android.test.purchased", "PAY_ITEMS", "1.99"));
        assertEquals("Show Purchase Fail !", ShadowToast.getTextOfLatestToast());
    }
}
