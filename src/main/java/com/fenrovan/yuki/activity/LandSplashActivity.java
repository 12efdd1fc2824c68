package com.fenrovan.yuki.activity;

/**
 * 启动界面(横屏)
 */
public class LandSplashActivity extends SplashActivity {
}
