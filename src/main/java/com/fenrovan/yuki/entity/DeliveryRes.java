/*
 * Carries a delivery outcome as a public success flag plus the game order id it concerns. toString
 * prints both fields.
 */
package com.fenrovan.yuki.entity;

public class DeliveryRes {
    public boolean result;
    public String cpOrderId;

    public DeliveryRes(){}

    public DeliveryRes(boolean result, String cpOrderId) {
        this.result = result;
        this.cpOrderId = cpOrderId;
    }

    @Override
    public String toString() {
        return "DeliveryRes{" +
                "result=" + result +
                ", cpOrderId='" + cpOrderId + '\'' +
                '}';
    }
}
