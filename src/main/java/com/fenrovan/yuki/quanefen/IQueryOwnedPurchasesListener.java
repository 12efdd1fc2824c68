/*
 * Result of listing owned purchases; BaseSDK always reports an empty list.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.PayCompleteInfo;

import java.util.List;

public interface IQueryOwnedPurchasesListener {
    void onSuccess(List<PayCompleteInfo> purchases);
    void onFailure(String failureResult);
}
