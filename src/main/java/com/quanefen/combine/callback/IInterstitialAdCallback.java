/*
 * Interstitial ad events: shown, closed, clicked, or failed with an error code.
 */
package com.quanefen.combine.callback;

public interface IInterstitialAdCallback {
    public void onShow();

    public void onClosed();

    public void onClicked();

    public void onFailed(String errorCode);
}
