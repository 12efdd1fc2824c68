/*
 * Sign-out result: success, or failure with an error code.
 */
package com.quanefen.combine.callback;

public interface ISignOutCallback {
    public void onSuccess();

    public void onFailure(String errorCode);
}
