/*
 * Result of cancelling authorization: success, or failure with an error code.
 */
package com.quanefen.combine.callback;

public interface ICancelAuthorizationCallback {
    public void onSuccess();

    public void onFailure(String errorCode);
}
