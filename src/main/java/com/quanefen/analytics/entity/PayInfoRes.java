package com.quanefen.analytics.entity;

/**
 * The analytics server's answer to a pay report.
 */
public class PayInfoRes {
}
