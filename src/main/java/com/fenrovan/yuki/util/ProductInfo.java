/*
 * Holds one product as the channel reports it. The only constructor sets all seven fields, and
 * formattedPrice is a display string kept apart from the numeric price.
 */
package com.fenrovan.yuki.util;

/**
 * A product as the channel reports it. price is in yuan.
 */
public class ProductInfo {
    public String productId;
    public String name;
    public float price;
    public String formattedPrice;
    public String currency;
    public String description;
    public String cpOrderId;

    public ProductInfo(String productId, String name, float price, String formattedPrice, String currency, String description, String cpOrderId) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.formattedPrice = formattedPrice;
        this.currency = currency;
        this.description = description;
        this.cpOrderId = cpOrderId;
    }
}
