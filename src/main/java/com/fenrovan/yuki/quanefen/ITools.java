/*
 * Analytics plugin: a charge report with order, product, gear, currency, price and level, plus the
 * user id.
 */
package com.fenrovan.yuki.quanefen;

/**
 * Analytics and reporting plugin.
 */
public interface ITools extends IPlugin {
    boolean enableChargeReport();
    void chargeReport(String cpOrderID, String productID, int gear, String currency, float price, String level);
    void setUserId(String userId);
}
