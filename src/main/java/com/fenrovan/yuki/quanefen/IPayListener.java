/*
 * Events in one payment, most of them keyed by an order id. They cover order id created, success,
 * failure with a reason, cancel, completion details, unconsumed products, and a pay limit being
 * hit.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.PayCompleteInfo;
import com.fenrovan.yuki.util.PayLimitInfo;

public interface IPayListener {
    void onCreateOrderId(String orderID);
    void onPaySuccess(String cpOrderID);
    void onPayFailure(String cpOrderID, String failureResult);
    void onPayCancel(String cpOrderID);
    void onPayComplete(String cpOrderID, PayCompleteInfo completeInfo);
    void onHaveUnconsumedProducts();
    void onPayLimit(String cpOrderId, PayLimitInfo payLimitInfo);
}
