/*
 * Sets up the pay module by constructing a PayController with the activity and the IPayTech
 * callback; the new instance is not stored here.
 */
package com.itechviet.itech;

import android.app.Activity;

import com.lib.pay.paytech.IPayTech;
import com.lib.pay.paytech.PayController;

public class ItechJni {

    /**
     * Initializes the ITech SDK: its pay part connects to billing and reports to iPayTech.
     */
    public static void makeLibItech(Activity activity, RewardInterface rewardInterface,
                                    TJInterface tjInterface, IPayTech iPayTech) {
        new PayController(activity, iPayTech);
    }
}
