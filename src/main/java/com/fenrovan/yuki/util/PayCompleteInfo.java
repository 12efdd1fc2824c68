package com.fenrovan.yuki.util;

/**
 * A completed payment handed to the game. price is in cents.
 */
public class PayCompleteInfo {
    public String orderId;
    public String productId;
    public String productName;
    public long price;
    public long purchaseTime;
    public String devPayload;
    public String payOrderId;
    public String currency;
    public String iapData;
}
