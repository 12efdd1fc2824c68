/*
 * Tracks delivery of paid orders against a server whose three URLs are read from build config in
 * postInjectMgr. reqDelivery resets a retry counter and polls the delivery endpoint for the
 * current order, _payOrderInfo, on a worker thread, retrying once a second until the server
 * confirms, a terminal code returns, or the retry limit passes. notifyDelivered marks the orders
 * as state 2 locally, clears the current order and reports them to the server, removing them from
 * payOrderList once it accepts. queryUndelivered fetches the user's undelivered orders and
 * forwards the result.
 */
package com.fenrovan.yuki.library;

import android.util.Log;

import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.entity.NotifyDeliveryReq;
import com.fenrovan.yuki.entity.NotifyDeliveryRes;
import com.fenrovan.yuki.entity.QueryUndeliveredRes;
import com.fenrovan.yuki.library.http.DeliveryHttp;
import com.fenrovan.yuki.library.http.NotifyDeliveryHttp;
import com.fenrovan.yuki.library.http.QueryUndeliveredHttp;
import com.fenrovan.yuki.quanefen.IReqResult;
import com.fenrovan.yuki.quanefen.PayOrderBase;
import com.fenrovan.yuki.quanefen.QuaneFenManager;

import java.util.List;

public class PayOrderImpl extends PayOrderBase {
    private static final String TAG = "PayOrderImpl";

    /**
     * Endpoints read in postInjectMgr; each request method needs that call to have run first.
     */
    String DELIVERY_URL;
    String NOTIFY_DELIVERY_URL;
    String QUERY_UNDELIVERED_URL;

    @Override
    public void postInjectMgr() {
        DELIVERY_URL = (String) quaneFenManager.getBuildConfig("YUKI_ORDER_DELIVERY_URL");
        NOTIFY_DELIVERY_URL = (String) quaneFenManager.getBuildConfig("YUKI_ORDER_NOTIFY_DELIVERY_URL");
        QUERY_UNDELIVERED_URL = (String) quaneFenManager.getBuildConfig("YUKI_ORDER_QUERY_UNDELIVERED_URL");
    }

    /**
     * Attempts made in the current reqDelivery cycle; incremented at the start of each background
     * attempt and reset to 0 by reqDelivery.
     */
    private int deliveryRetryCount = 0;
    /**
     * Because the counter is checked with <=, a cycle allows 61 attempts: the first plus 60
     * retries, about one minute at one-second spacing.
     */
    private final int deliveryRetryMaxCount = 60;

    private void reqHttpDelivery(final IReqResult<DeliveryRes> iReqResult, final long waitMillis) {
        // Hops to the UI thread only to start a new worker thread, so the sleep and the HTTP call
        // run off the UI thread.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deliveryRetryCount++;
                        if (waitMillis > 0)
                            try {
                                // waitMillis is 0 on the first attempt and 1000 on retries; an
                                // interrupted sleep is only logged and the request still goes out.
                                Thread.sleep(waitMillis);
                            } catch (Exception e) {
                                Log.e(TAG, "run sleep Exception: " + e);
                            }
                        new DeliveryHttp()
                                .reqDeliveryHttp(DELIVERY_URL, _payOrderInfo.cpOrderId, new IReqResult<DeliveryRes>() {
                                    @Override
                                    public void onSuccess(DeliveryRes res) {
                                        Log.d(TAG, "reqHttpDelivery onSuccess: result= " + res.result);
                                        // A result of false means the order is not yet delivered
                                        // and is retried like an error; once past the limit the
                                        // caller gets code 991030 with "timeout".
                                        if (res.result) {
                                            if (iReqResult != null)
                                                iReqResult.onSuccess(res);
                                        } else {
                                            if (deliveryRetryCount <= deliveryRetryMaxCount) {
                                                reqHttpDelivery(iReqResult, 1000);
                                            } else {
                                                if (iReqResult != null)
                                                    iReqResult.onFailure(991030, "timeout");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Log.e(TAG, "reqHttpDelivery onFailure: code= " + code + " ,msg= " + msg);
                                        // Codes 991001 and 991010 go straight to the caller
                                        // without retrying; any other code is retried and, once
                                        // past the limit, reported as 991030 with the last
                                        // message.
                                        if (code == 991001 || code == 991010) {
                                            if (iReqResult != null)
                                                iReqResult.onFailure(code, msg);
                                        } else {
                                            if (deliveryRetryCount <= deliveryRetryMaxCount) {
                                                reqHttpDelivery(iReqResult, 1000);
                                            } else {
                                                if (iReqResult != null)
                                                    iReqResult.onFailure(991030, msg);
                                            }
                                        }
                                    }
                                });
                    }
                }).start();
            }
        });
    }

    private void reqHttpNotifyDelivered(final NotifyDeliveryReq req) {
        Log.d(TAG, "reqHttpNotifyDelivery: ");
        // The local state change and the clearing of _payOrderInfo happen immediately, before the
        // server call, so they stand even if the notify request fails.
        changeOrderState(payOrderList, req.cpOrderIds, 2);
        _payOrderInfo = null;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new NotifyDeliveryHttp()
                                .reqNotifyDeliveryHttp(NOTIFY_DELIVERY_URL, req, new IReqResult<NotifyDeliveryRes>() {
                                    @Override
                                    public void onSuccess(NotifyDeliveryRes res) {
                                        Log.d(TAG, "reqHttpNotifyDelivered onSuccess: ");
                                        // Orders leave payOrderList only after the server
                                        // acknowledges; on failure they stay in the list with
                                        // state 2, and nothing here retries.
                                        removeOrder(payOrderList, req.cpOrderIds);
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Log.e(TAG, "reqHttpNotifyDelivered onFailure: code= " + code + " ,msg= " + msg);
                                    }
                                });
                    }
                }).start();
            }
        });
    }

    @Override
    public void reqDelivery(final IReqResult<DeliveryRes> iReqResult) {
        // The base class handles the request first; the counter is then reset so each cycle gets
        // its full retry budget.
        super.reqDelivery(iReqResult);
        deliveryRetryCount = 0;
        reqHttpDelivery(iReqResult, 0);
    }


    /**
     * 通知服务器订单已发货
     */
    @Override
    public void notifyDelivered(List<String> cpOrderIds) {
        Log.d(TAG, "notifyDelivered: " + cpOrderIds.size());
        // The request carries the channel name and the current user id along with the order ids.
        final NotifyDeliveryReq req = new NotifyDeliveryReq(quaneFenManager.getChannelName(), quaneFenManager.getSdkPlugin().getUserId(), cpOrderIds);
        reqHttpNotifyDelivered(req);
    }

    /**
     * 查询未发货的订单
     **/
    @Override
    public void queryUndelivered(final IReqResult<QueryUndeliveredRes> iReqResult) {
        Log.d(TAG, "queryUndelivered: ");
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new QueryUndeliveredHttp().reqQueryUndelivered(QUERY_UNDELIVERED_URL, QuaneFenManager.ins().getSdkPlugin().getUserId(), new IReqResult<QueryUndeliveredRes>() {
                            @Override
                            public void onSuccess(QueryUndeliveredRes res) {
                                Log.d(TAG, "queryUndelivered onSuccess:");
                                // Both outcomes are forwarded unchanged; unlike delivery polling,
                                // a failed query is not retried.
                                if (iReqResult != null)
                                    iReqResult.onSuccess(res);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Log.e(TAG, "queryUndelivered onFailure: code= " + code + " ,msg= " + msg);
                                if (iReqResult != null)
                                    iReqResult.onFailure(code, msg);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public boolean isEnable() {
        return true;
    }
}
