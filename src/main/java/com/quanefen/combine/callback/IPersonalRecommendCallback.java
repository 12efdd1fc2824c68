/*
 * Personal recommendation result: onSuccess, onNextActivation, or onFailure with an error code.
 */
package com.quanefen.combine.callback;

public interface IPersonalRecommendCallback {
    public void onSuccess();

    public void onNextActivation();

    public void onFailure(String errorCode);
}
