/*
 * Result of a pay-limit check: a PayLimitInfo, or failure text.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.PayLimitInfo;

public interface ICheckPayLimitCallback {
    void onSuccess(PayLimitInfo payLimitInfo);
    void onFailure(String failureResult);
}
