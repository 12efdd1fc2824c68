/*
 * General-purpose callback for success, or for failure with a text reason.
 */
package com.fenrovan.yuki.quanefen;

public interface IDefCallback {
    void onSuccess();
    void onFailure(String failureResult);
}
