/*
 * Implementers receive the sku on success, or an error text on failure.
 */
package com.lib.pay.paytech;

/**
 * Callbacks of the pay module: a purchase that went through, or one that did not.
 */
public interface IPayTech {

    void onPaySuccess(String sku);

    void onPayFail(String error);
}
