package com.fenrovan.yuki.util;

/**
 * The signed-in account as the channel reports it.
 */
public class AuthAccountInfo {
    public String idToken;
    public String uid;
    public String openId;
}
