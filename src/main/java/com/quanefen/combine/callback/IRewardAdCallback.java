/*
 * Reward ad events: shown, closed, reward granted, or failed with error code.
 */
package com.quanefen.combine.callback;

public interface IRewardAdCallback {
    public void onShow();

    public void onClosed();

    public void onRewarded();

    public void onFailed(String errorCode);
}
