/*
 * Contract for tracking pay orders until delivery is confirmed. setPayOrder holds the current
 * order, and addOrder and removeOrder edit a list. notifyDelivered and queryUndelivered report on
 * that list, and isEnable says whether tracking is active.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.entity.QueryUndeliveredRes;
import com.fenrovan.yuki.util.PayOrderInfo;

import java.util.List;

public interface IPayOrder extends IPlugin{
    void setPayOrder(PayOrderInfo payInfo);
    void reqDelivery(IReqResult<DeliveryRes> callback);

    void notifyDelivered(List<String> cpOrderId);

    void queryUndelivered(IReqResult<QueryUndeliveredRes> callback);

    boolean isEnable();
    void addOrder(List<PayOrderInfo> list, PayOrderInfo info);
    void removeOrder(List<PayOrderInfo> list, List<String> cpOrderId);

    PayOrderInfo getOrder(String cpOrderId);

    List<PayOrderInfo> getPayOrderList();
    boolean isMissOrder();
}
