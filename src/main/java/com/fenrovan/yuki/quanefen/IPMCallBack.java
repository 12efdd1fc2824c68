package com.fenrovan.yuki.quanefen;

/**
 * Result of a permission request.
 */
public interface IPMCallBack {
    void onPermissionGrant();
    void PermissionDenied(String reason);
}
