/*
 * Single step that continues start-up; IPlugin.onPolicyAgree receives one.
 */
package com.fenrovan.yuki.quanefen;

// 隐私协议回调
public interface IInitNext {
    void doInitNext();
}
