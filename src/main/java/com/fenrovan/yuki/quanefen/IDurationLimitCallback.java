/*
 * Single no-argument callback; BaseSDK's setAntiAddictionDurationLimit ignores the one it is
 * given.
 */
package com.fenrovan.yuki.quanefen;

public interface IDurationLimitCallback {
    void onDurationLimit();
}
