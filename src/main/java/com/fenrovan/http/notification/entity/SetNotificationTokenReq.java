/*
 * Request body for token registration; Gson serializes the three public fields by name, so
 * renaming platform, userId or token changes the JSON keys the server receives.
 */
package com.fenrovan.http.notification.entity;

public class SetNotificationTokenReq {
    public String platform;
    public String userId;
    public String token;

    public SetNotificationTokenReq(){}

    public SetNotificationTokenReq(final String platform, final String userId, final String token){
        this.platform = platform;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String toString() {
        return "SetNotificationTokenReq{" +
                "platform='" + platform + '\'' +
                ", userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
