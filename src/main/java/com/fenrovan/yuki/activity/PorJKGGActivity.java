package com.fenrovan.yuki.activity;

/**
 * 健康公告(竖屏)
 */
public class PorJKGGActivity extends JkggActivity {
}
