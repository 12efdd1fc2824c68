/*
 * Reply payload parsed by Gson; result stays false when the JSON lacks that key.
 */
package com.fenrovan.http.notification.entity;

public class SetNotificationTokenRes {
    public boolean result;

    @Override
    public String toString() {
        return "SetNotificationTokenRes{" +
                "result=" + result +
                '}';
    }
}
