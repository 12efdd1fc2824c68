package com.fenrovan.yuki.activity;

/**
 * 启动界面(竖屏)
 */
public class PorSplashActivity extends SplashActivity {
}
