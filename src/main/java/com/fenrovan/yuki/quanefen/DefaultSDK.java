/*
 * SDK with no real payment: pay reports success at once with the order's productId, and
 * postInjectMgr does nothing.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.PayOrderInfo;

public class DefaultSDK extends BaseSDK {
    @Override
    public void postInjectMgr() {

    }

    @Override
    public void pay(PayOrderInfo payOrderInfo, String orderInfo, String goodsDesc, IPayListener payListener) {
        if (payListener != null) {
            // payOrderInfo is read without a null check, so it must be non-null whenever a
            // listener is given.
            payListener.onPaySuccess(payOrderInfo.productId);
        }
    }
}
