/*
 * A request that names a platform, a user and the game order ids to notify. The list starts empty.
 * The three-argument constructor stores the caller's own list, so later edits by the caller show
 * through.
 */
package com.fenrovan.yuki.entity;

import java.util.ArrayList;
import java.util.List;

public class NotifyDeliveryReq {
    public String platform;
    public String userId;
    /**
     * 待通知的游戏订单列表
     */
    public List<String> cpOrderIds = new ArrayList<>();


    public NotifyDeliveryReq(){}

    public NotifyDeliveryReq(String platform, String userId) {
        this.platform = platform;
        this.userId = userId;
    }

    public NotifyDeliveryReq(String platform, String userId, List<String> cpOrderIds) {
        this.platform = platform;
        this.userId = userId;
        this.cpOrderIds = cpOrderIds;
    }
}
