/*
 * Supplies the tests' settings class and four plugin types that the manager loads by class name,
 * as it loads real ones, and each plugin records what happens in the shared events list.
 * Settings.defaults runs before each test and puts every setting back. It also clears the TestSdk
 * switches and the events, because static state outlives a test. Tests then steer the plugins
 * through static fields or stored ad callbacks and compare the events.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Activity;

import com.fenrovan.yuki.util.PayCompleteInfo;
import com.fenrovan.yuki.util.PayLimitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and plugins of the tests, loaded by name through YUKI_PLUGINS like the real ones.
 */
public class TestPlugins {
    /** Every plugin's record of what happened, in order. */
    public static final List<String> events = new ArrayList<>();

    /** A settings class like BuildConfig; tests set its fields before QuaneFenManager.init. */
    public static class Settings {
        /**
         * Read by name as build settings. A test may set any of them, null included, before the
         * manager is initialised.
         */
        public static String YUKI_PLUGINS;
        public static String SCREEN_ORIENTATION_PORTRAIT;
        public static String BC_InsertAdInterval;
        public static String YUKI_BC_9GAMES_GAME_ID;
        public static String YUKI_BC_9GAMES_PAY_NOTIFY_URL;
        public static String YUKI_BC_9GAMES_ADS_APP_ID;
        public static String YUKI_BC_9GAMES_ADS_REWARD_ID;
        public static String YUKI_ORDER_DELIVERY_URL;
        public static String YUKI_ORDER_NOTIFY_DELIVERY_URL;
        public static String YUKI_ORDER_QUERY_UNDELIVERED_URL;

        static void defaults() {
            YUKI_PLUGINS = "";
            SCREEN_ORIENTATION_PORTRAIT = "false";
            BC_InsertAdInterval = "30";
            YUKI_BC_9GAMES_GAME_ID = "1234567";
            YUKI_BC_9GAMES_PAY_NOTIFY_URL = "";
            YUKI_BC_9GAMES_ADS_APP_ID = "1000001";
            YUKI_BC_9GAMES_ADS_REWARD_ID = "2000001";
            // One chained assignment gives all three order URLs the same loopback address.
            YUKI_ORDER_DELIVERY_URL = YUKI_ORDER_NOTIFY_DELIVERY_URL = YUKI_ORDER_QUERY_UNDELIVERED_URL = "http://127.0.0.1:9/";
            // These statics would otherwise keep the previous test's values.
            TestSdk.payLimitRefused = false;
            TestSdk.channelOrders = null;
            events.clear();
        }
    }

    /** A channel whose pay limit, missed orders and consume the test decides. */
    public static class TestSdk extends BaseSDK {
        /**
         * When true, checkPayLimit refuses every amount instead of deferring to BaseSDK.
         */
        static boolean payLimitRefused;
        /** Orders the channel reports as owned; null: it can't list missed orders. */
        static List<PayCompleteInfo> channelOrders;

        @Override
        public void postInjectMgr() {
        }

        @Override
        public void checkPayLimit(long payCount, ICheckPayLimitCallback callback) {
            // A refusal comes back through onSuccess with a false PayLimitInfo. For a count of 600
            // the message reads "超出限额 600".
            if (payLimitRefused) callback.onSuccess(new PayLimitInfo(false, "提示", "超出限额 " + payCount));
            else super.checkPayLimit(payCount, callback);
        }

        @Override
        public void pay(com.fenrovan.yuki.util.PayOrderInfo payOrderInfo, String orderInfo, String goodsDesc, IPayListener payListener) {
            // Only records the call; the listener is never told of a result.
            events.add("channel pay");
        }

        @Override
        public boolean isSupportQueryMissOrder() {
            // Setting channelOrders, even to an empty list, turns on missed-order queries.
            return channelOrders != null;
        }

        @Override
        public void queryOwnedPurchases(IQueryOwnedPurchasesListener listener) {
            // Hands over the test's list as it is.
            listener.onSuccess(channelOrders);
        }

        @Override
        public void consumeOwnedPurchase(String cpOrderId, String iapData, IConsumeOwnedPurchaseListener listener) {
            events.add("consume " + cpOrderId);
            // Always succeeds, with null as the result, after recording which order was consumed.
            listener.onSuccess(null);
        }
    }

    /** An analytics plugin that records its reports. */
    public static class TestTool extends BaseTool {
        @Override
        public void postInjectMgr() {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public boolean enableChargeReport() {
            return true;
        }

        @Override
        public void chargeReport(String cpOrderID, String productID, int gear, String currency, float price, String level) {
            // Records the order, product, gear and currency, but leaves out price and level.
            events.add("chargeReport " + cpOrderID + " " + productID + " " + gear + " " + currency);
        }

        @Override
        public void onInitSDKComplete() {
            events.add("tool onInitSDKComplete");
        }
    }

    /** An ad network with every format, whose ads answer only when the test says. */
    public static class TestAds extends BaseADS {
        /**
         * Each show call stores its callback here instead of answering, so a test can fire the
         * ad's outcome when it chooses.
         */
        IAdAllCallBackListener insert, video, instream;

        @Override public String getName() { return "testads"; }
        /**
         * Banner, insert, video and instream report present. Splash reports absent and does
         * nothing when shown.
         */
        @Override public boolean hasBannerAd() { return true; }
        @Override public void showBannerAd(int index) { events.add("banner " + index); }
        @Override public void removeBannerAd() { events.add("banner removed"); }
        @Override public boolean hasInertAd() { return true; }
        @Override public void showInsertAd(Activity activity, IAdAllCallBackListener callback) { insert = callback; }
        @Override public boolean hasVideoAd() { return true; }
        @Override public void showVideoAd(Activity activity, IAdAllCallBackListener callback) { video = callback; }
        @Override public boolean hasInstreamAd() { return true; }
        @Override public void showInstreamAd(Activity activity, IAdAllCallBackListener callback) { instream = callback; }
        @Override public boolean hasSplashAd() { return false; }
        @Override public void showSplashAd(Activity activity, IAdAllCallBackListener callback) { }
    }

    /** An ad control that outranks the default one. */
    public static class TestAdControl extends DefaultADControl {
        @Override
        public int level() {
            return 5;
        }
    }
}
