/*
 * Product-info query result: info as a string, an error code, or area unsupported.
 */
package com.quanefen.combine.callback;

public interface IQueryProductInfoCallback {
    public void onSuccess(String productInfo);

    public void onFailure(String errorCode);

    public void onAreaNotSupported();
}
