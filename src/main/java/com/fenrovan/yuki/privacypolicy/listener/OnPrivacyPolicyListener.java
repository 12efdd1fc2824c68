/*
 * Callbacks for a privacy-policy prompt: cancel, agree, or a click that carries a string.
 */
package com.fenrovan.yuki.privacypolicy.listener;

public interface OnPrivacyPolicyListener {
    void onPolicyCancel();

    void onPolicyAgree();

    void onPolicyClick(String entity);
}
