package com.fenrovan.yuki.activity;

/**
 * 平台隐私窗口(竖屏)
 */
public class PorPrivacyPolicyActivity extends PrivacyPolicyActivity {
}
