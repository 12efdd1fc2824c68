/*
 * A plain field holder for one order that PayOrderBase stores as JSON with Gson. The no-arg
 * constructor gives a blank order, and the other constructor sets all eight fields at once.
 */
package com.fenrovan.yuki.util;

/**
 * One game order. state 0: created, 1: paid and awaiting delivery, 2: delivered. price is in yuan.
 */
public class PayOrderInfo {
    public String openId;
    public String userId;
    /**
     * PayOrderBase matches orders by this id with equals, so a second order with the same id
     * replaces the first.
     */
    public String cpOrderId;
    public String productId;
    public String productName;
    public int state;
    public float price;
    public long time;

    public PayOrderInfo() {}

    public PayOrderInfo(String openId, String userId, String cpOrderId, String productId, String productName, int state, float price, long time) {
        this.openId = openId;
        this.userId = userId;
        this.cpOrderId = cpOrderId;
        this.productId = productId;
        this.productName = productName;
        this.state = state;
        this.price = price;
        this.time = time;
    }

    @Override
    public String toString() {
        // Every field is listed, and strings are quoted so that a null shows as 'null'.
        return "PayOrderInfo{" +
                "openId='" + openId + '\'' +
                ", userId='" + userId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", state=" + state +
                ", price=" + price +
                ", time=" + time +
                '}';
    }
}
