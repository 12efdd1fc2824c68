/*
 * Result of consuming a purchase; BaseSDK reports onSuccess with a null ProductInfo.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.ProductInfo;

public interface IConsumeOwnedPurchaseListener {
    void onSuccess(ProductInfo productInfo);
    void onFailure(String failureResult);
}
