/*
 * Callback pair: onSuccess carries an int, onFail carries nothing.
 */
package com.itechviet.itech;

public interface TJInterface {

    void onSuccess(int i);

    void onFail();
}
