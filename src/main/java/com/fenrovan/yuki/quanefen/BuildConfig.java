package com.fenrovan.yuki.quanefen;

/**
 * This build's settings, read by QuaneFenManager.getBuildConfig. The order URLs point at the
 * game's order server; here the stand-in in stubs/ answers on this machine.
 */
public final class BuildConfig {
    /** Plugin classes to load, separated by '#'. */
    public static final String YUKI_PLUGINS = "com.fenrovan.yuki.library.M9GamesImpl#com.fenrovan.yuki.library.M9GamesAdsImpl#com.fenrovan.yuki.library.PayOrderImpl";
    public static final String SCREEN_ORIENTATION_PORTRAIT = "false";
    /** Seconds between two insert ads. */
    public static final String BC_InsertAdInterval = "30";

    public static final String YUKI_BC_9GAMES_GAME_ID = "1234567";
    public static final String YUKI_BC_9GAMES_PAY_NOTIFY_URL = "http://127.0.0.1:18765/pay/notify";
    public static final String YUKI_BC_9GAMES_ADS_APP_ID = "1000001";
    public static final String YUKI_BC_9GAMES_ADS_REWARD_ID = "2000001";

    public static final String YUKI_ORDER_DELIVERY_URL = "http://127.0.0.1:18765/order/delivery";
    public static final String YUKI_ORDER_NOTIFY_DELIVERY_URL = "http://127.0.0.1:18765/order/notify_delivery";
    public static final String YUKI_ORDER_QUERY_UNDELIVERED_URL = "http://127.0.0.1:18765/order/query_undelivered";
}
