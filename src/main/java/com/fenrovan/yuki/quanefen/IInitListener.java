/*
 * Outcome of SDK start-up; BaseSDK's initSdk calls only onSuccess.
 */
package com.fenrovan.yuki.quanefen;

public interface IInitListener {
    void onSuccess();
    void onFailure(int initCode);
    void onNetworkError();
    void onExit();
}
