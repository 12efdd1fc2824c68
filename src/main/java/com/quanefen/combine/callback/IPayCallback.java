/*
 * Purchase events keyed by order id: created, succeeded, cancelled, completed with receipt,
 * limited or failed with error code, plus unconsumed products.
 */
package com.quanefen.combine.callback;

public interface IPayCallback {
    public void onCreateOrderId(String orderId);

    public void onPaySuccess(String orderId);

    public void onPayCancel(String orderId);

    public void onPayComplete(String orderId, String receipt);

    public void onPayLimit(String orderId, String errorCode);

    public void onPayFailure(String orderId, String errorCode);

    public void onHaveUnconsumedProducts();
}
