package com.quanefen.analytics.entity;

/**
 * One pay report.
 */
public class PayInfoReq {
    public int user_id;
}
