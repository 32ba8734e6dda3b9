/*
 * One-method callback interface that receives a single int value.
 */
package com.itechviet.itech;

public interface RewardInterface {

    void onReward(int i);
}
