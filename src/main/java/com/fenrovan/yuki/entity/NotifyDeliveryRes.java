/*
 * A response that holds only a public success flag for a delivery notification.
 */
package com.fenrovan.yuki.entity;

public class NotifyDeliveryRes {
    public boolean result;
}
