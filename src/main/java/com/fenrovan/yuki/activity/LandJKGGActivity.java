package com.fenrovan.yuki.activity;

/**
 * 健康公告(横屏)
 */
public class LandJKGGActivity extends JkggActivity {
}
