package com.fenrovan.yuki.activity;

/**
 * 平台隐私窗口(横屏)
 */
public class LandPrivacyPolicyActivity extends PrivacyPolicyActivity {

}
