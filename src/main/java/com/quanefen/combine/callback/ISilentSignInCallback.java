/*
 * Silent sign-in result: user info as a string, cancellation, or an error code.
 */
package com.quanefen.combine.callback;

public interface ISilentSignInCallback {
    public void onSuccess(String userInfo);

    public void onCancel();

    public void onFailure(String errorCode);
}
