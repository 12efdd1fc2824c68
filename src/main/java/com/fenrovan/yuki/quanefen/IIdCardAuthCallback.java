/*
 * Callback that reports the age from an ID-card check, or a failure message.
 */
package com.fenrovan.yuki.quanefen;

public interface IIdCardAuthCallback {
    void onSuccess(long age);

    void onFailed(String message);
}
