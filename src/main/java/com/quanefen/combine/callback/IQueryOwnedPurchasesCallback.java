/*
 * Owned-purchases query result: products as one string, or an error code.
 */
package com.quanefen.combine.callback;

public interface IQueryOwnedPurchasesCallback {
    public void onSuccess(String productsOwned);

    public void onFailure(String errorCode);
}
