/*
 * Initialization outcome: success, failure with error code, network error, or exit.
 */
package com.quanefen.combine.callback;

public interface IInitSDKCallback {
    public void onSuccess();

    public void onFailure(String errorCode);

    public void onNetworkError();

    public void onExit();
}
