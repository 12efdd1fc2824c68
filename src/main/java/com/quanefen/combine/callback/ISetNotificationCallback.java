/*
 * Notification setting result: success, or failure with an error code.
 */
package com.quanefen.combine.callback;

public interface ISetNotificationCallback {
    public void onSuccess();

    public void onFailure(String errorCode);
}
