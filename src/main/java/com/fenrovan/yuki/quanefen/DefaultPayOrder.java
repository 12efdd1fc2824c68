/*
 * Pay-order plugin that reports itself disabled and treats every delivery as done. reqDelivery
 * answers success with the current order's cpOrderId, notifyDelivered drops the given ids from
 * payOrderList, and queryUndelivered returns that list as it stands.
 */
package com.fenrovan.yuki.quanefen;

import android.util.Log;

import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.entity.QueryUndeliveredRes;

import java.util.List;

public class DefaultPayOrder extends PayOrderBase {
    private static final String TAG = "DefaultPayOrder";

    @Override
    public void reqDelivery(IReqResult<DeliveryRes> callback) {
        super.reqDelivery(callback);
        if (callback != null) {
            // The base class call runs first; the callback is then answered synchronously, with
            // the text "nil" when no current order is held.
            callback.onSuccess(new DeliveryRes(true, _payOrderInfo == null ? "nil" : _payOrderInfo.cpOrderId));
        }
    }

    @Override
    public void notifyDelivered(List<String> orderIds) {
        Log.d(TAG, "notifyDelivered: ");
        removeOrder(payOrderList, orderIds);
    }

    @Override
    public void queryUndelivered(IReqResult<QueryUndeliveredRes> callback) {
        Log.d(TAG, "queryUndelivered: ");
        if (callback == null) return;
        callback.onSuccess(new QueryUndeliveredRes(payOrderList));
    }

    @Override
    public void postInjectMgr() {

    }

    @Override
    public boolean isEnable() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
