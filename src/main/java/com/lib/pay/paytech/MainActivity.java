/*
 * Shows one full-screen vertical layout holding a single button, and starts the ad and payment
 * library with this activity as context and callback target. Tapping the button calls
 * startPurchase, which asks ControlAllAds.showPay for a purchase of the fixed test id
 * android.test.purchased. The result comes back later through the empty onPaySuccess and onPayFail
 * callbacks. On destroy, the static billing manager held by PayController is released.
 */
package com.lib.pay.paytech;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.itechviet.itech.ControlAllAds;
import com.itechviet.itech.ItechJni;
import com.itechviet.itech.RewardInterface;
import com.itechviet.itech.TJInterface;

/**
 * Sample activity with a single button that starts a test purchase through the ITech SDK.
 */
public class MainActivity extends Activity implements RewardInterface, TJInterface, IPayTech {


    public LinearLayout pLinearLayout;

    @Override
    public void onReward(int i) {

    }

    /**
     * Initializes the ITech SDK.
     */
    private void initItech() {
        //SDK ITECH
        ItechJni.makeLibItech(this, this, this, this);
    }

    private void startPurchase() {
        ControlAllAds.showPay("android.test.purchased", "PAY_ITEMS", "1.99");
    }

    @Override
    public void onSuccess(int i) {

    }

    @Override
    public void onFail() {

    }

    @Override
    public void onPaySuccess(String sku) {

    }

    @Override
    public void onPayFail(String error) {

    }

    /**
     * Entry point of the Activity, setting up layout and initializing the SDK
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pLinearLayout = new LinearLayout(this.getApplicationContext());
        pLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        Button button = new Button(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });
        button.setText("showBannerAds");
        pLinearLayout.addView(button);
        setContentView(pLinearLayout, pParams);

        // Passes this activity in all four argument positions, which works because it is an
        // Activity and also implements RewardInterface, TJInterface and IPayTech.
        initItech();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PayController.onDestroy checks for a null manager, so this call does nothing when no
        // PayController was ever constructed.
        PayController.onDestroy();
    }
}
