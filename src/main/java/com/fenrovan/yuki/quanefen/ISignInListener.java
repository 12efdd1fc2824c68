package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.AuthAccountInfo;

/**
 * Sign-in result: the account, a failure message, or a cancel.
 */
public interface ISignInListener {
    void onSuccess(AuthAccountInfo authAccountInfo);
    void onFailure(String errCode);
    void onCancel();
}
