/*
 * Exit prompt result: the exit was confirmed or it was cancelled.
 */
package com.quanefen.combine.callback;

public interface IExitCallback {
    public void onExit();

    public void onCancel();
}
