/*
 * Loads the game's plugins from the app's BuildConfig and holds them in one process-wide instance
 * that every game call goes through. Where no plugin of a kind is configured, it fills in a
 * default SDK, pay-order and ad-control plugin. init must run first with the Application and
 * BuildConfig class. It reads the orientation, builds the plugin lists, and queues the activity
 * classes that RunNextActvity then starts one at a time: plugin extras, the JKGG screen, custom
 * activities, and last the game activity named in manifest meta-data. onCreateActivity records the
 * game activity, and the payment and purchase paths later use it for runOnUiThread. Sign-in,
 * payment, purchase recovery and ads go to sdkPlugin, payOrderPlugin and the selected
 * adControlPlugin, while lifecycle callbacks are sent to every loaded plugin in load order.
 */
package com.fenrovan.yuki.quanefen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.fenrovan.yuki.activity.LandJKGGActivity;
import com.fenrovan.yuki.activity.PorJKGGActivity;
import com.fenrovan.yuki.entity.DeliveryRes;
import com.fenrovan.yuki.entity.QueryUndeliveredRes;
import com.fenrovan.yuki.util.AntiAddictionInfo;
import com.fenrovan.yuki.util.PayCompleteInfo;
import com.fenrovan.yuki.util.PayLimitInfo;
import com.fenrovan.yuki.util.PayOrderInfo;
import com.fenrovan.yuki.util.ProductInfo;
import com.fenrovan.yuki.util.SharedInfoService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Singleton reached through ins(). The private constructor stores itself in _ins, so creating the
 * object is also what registers it. All plugin lists and flags below live on this one instance for
 * the life of the process.
 */
public class QuaneFenManager {
    /**
     * Passed as the businessPlugin argument to reportErrorInfo when showVideoAds cannot show a
     * video, so the game's error listener can tell these reports apart from plugin reports.
     */
    static final String REPORT_TAG = "SDK_MGR";
    public static final String TAG = "SDK_MERGE_MGR";
    /**
     * Assigned only inside the private constructor; ins() checks it for null to decide whether to
     * construct.
     */
    private static QuaneFenManager _ins;
    /**
     * 是否显示冗余的步骤 Log
     */
    public boolean isStepDebug = true;
    /**
     * Filled on the first getApplicationMeta call with the ApplicationInfo loaded with
     * GET_META_DATA, then reused for every later meta-data lookup.
     */
    ApplicationInfo ai;
    /**
     * Set by init from its argument. getBuildConfig and isExistFieldName load packageName +
     * ".BuildConfig" by name only when this is still null.
     */
    Class<?> buildConfigClass;
    /**
     * The one ad controller that all show/hide ad methods consult. init sets it to a
     * DefaultADControl only when no AdControl plugin was loaded; otherwise it stays null until
     * selectAdControl picks the highest-level controller, so selectAdControl must run before any
     * ad method in that case.
     */
    private IADControl adControlPlugin;
    /**
     * When true, the purchase, consume, pay and ad paths take local shortcuts instead of calling
     * the SDK or ad plugins. For example, pay marks the order as state 2 and reports completion
     * immediately.
     */
    private boolean debug;
    private boolean isSandbox;
    private boolean channelDebug;
    private String oaid;
    /**
     * Default of 5, overwritten only by the two-argument setEnabledJKGG and returned by
     * getTimeJKGG.
     */
    private int timeJKGG = 5;
    /**
     * Read once in init to decide whether a JKGG activity is queued; stays false unless
     * setEnabledJKGG is called with true on a device whose language is "zh".
     */
    private boolean enabledJKGG = false;
    /**
     * Every plugin in load order, including defaults added by doInit and init. Lifecycle fan-out,
     * error-listener setup and onInitSDKComplete all walk this list in that order.
     */
    private ArrayList<IPlugin> plugins = new ArrayList<>();
    /**
     * Plugins whose type is TOOLS; chargeReport, setAnalyticsUserId and setUserId send to those
     * whose enableChargeReport() is true.
     */
    private ArrayList<ITools> toolsPlugin = new ArrayList<>();
    /**
     * Candidate controllers. selectAdControl sorts them by level, highest first, and uses index 0.
     */
    private ArrayList<IADControl> adControlPlugins = new ArrayList<>();
    /**
     * AD-type plugins keyed by getName(). A second plugin with the same name replaces the first in
     * this map but both stay in plugins.
     */
    private HashMap<String, IAds> adsPlugin = new HashMap<>();
    /**
     * If several SDK-type plugins load, the last one loaded is kept; doInit installs DefaultSDK
     * when none loads.
     */
    private ISDK sdkPlugin;
    /**
     * Same rule as sdkPlugin: the last PayOrder-type plugin wins, with DefaultPayOrder as
     * fallback.
     */
    private IPayOrder payOrderPlugin;
    private ScreenOrientation orientation;
    /**
     * Null until setReportErrorInfo; reportErrorInfo skips reporting while it is null.
     */
    private IReportErrorInfoListener iReportErrorInfoListener;

    //视频广告是否正在播放
    boolean shownVideo = false;

    Application application;

    /**
     * Compares only the language part of the default locale, so zh-CN and zh-TW both give true,
     * and en-US gives false.
     */
    public boolean isChineseLanguage() {
        return Locale.getDefault().getLanguage().equals("zh");
    }

    public void setStepDebug(boolean flag) {
        this.isStepDebug = flag;
    }

    /**
     * Must be called before init, because init reads enabledJKGG once. A later call still stores
     * the value but only logs an error, and the activity queue is not changed. The flag is also
     * ANDed with isChineseLanguage, so passing true on an English device stores false.
     */
    public void setEnabledJKGG(boolean enabledJKGG) {
        if (inited) {
            Log.e(TAG, "健康公告需要在 QuaneFenManager.ins().init(); 之前调用 否则不生效");
        }

        Log.e(TAG, "开启健康公告");
        this.enabledJKGG = enabledJKGG && isChineseLanguage();
    }

    /**
     * Applies the flag rules of the one-argument overload first, then stores time even when the
     * flag ends up false.
     */
    public void setEnabledJKGG(boolean enabledJKGG, int time) {
        setEnabledJKGG(enabledJKGG);
        this.timeJKGG = time;
    }

    public int getTimeJKGG() {
        return timeJKGG;
    }

    public ArrayList<IPlugin> getPlugins() {
        return plugins;
    }

    public IPayOrder getPayOrderPlugin() {
        return payOrderPlugin;
    }

    public ISDK getSdkPlugin() {
        return sdkPlugin;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }

    public Application getApplication() {
        return application;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Maps each orientation to a fixed index: 1 for portrait and 2 for landscape.
     */
    public enum ScreenOrientation {
        PORTRAIT(1),
        LANDSCAPE(2);

        private int index;

        ScreenOrientation(int _i) {
            index = _i;
        }

        public int GetIndex() {
            return index;
        }

        /**
         * Only index 1 is matched. Every other index, which here is LANDSCAPE's 2, falls through
         * to sensor landscape, so the screen may still flip 180 degrees within the chosen axis.
         */
        public int Get_SCREEN_ORIENTATION() {
            switch (index) {
                case 1:
                    return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
    }


    /**
     * Registers the new object as the singleton; only ins() calls this.
     */
    private QuaneFenManager() {
        _ins = this;
    }


    //====================================================================
    // Application 创建
    //====================================================================
    String packageName;

    /**
     * One-time setup. A second call logs and returns the same instance without touching plugins or
     * the activity queue. Steps run in a fixed order: orientation, plugin loading in doInit, the
     * default ad control, the application hooks of each plugin, and then building the activity
     * queue.
     */
    public QuaneFenManager init(Application application, Class<?> buildConfigClass) {
        if (inited) {
            Log.e(TAG, "重复 SDK init ");
            return this;
        }
        Log.e(TAG, "SDK init ");
        // Set before any work, so a call made while the rest of init runs is treated as a repeat.
        inited = true;

        this.application = application;
        this.orientation = ScreenOrientation.LANDSCAPE;
        this.buildConfigClass = buildConfigClass;
        packageName = buildConfigClass.getPackage().getName();

        disableAPIDialog();

        Log.d(TAG, "init: packageName -> " + packageName);
        // The BuildConfig field is cast to String. Only the exact text "true" switches to
        // portrait; a missing field gives null and leaves the default LANDSCAPE.
        String screen_orientation_portrait = (String) getBuildConfig("SCREEN_ORIENTATION_PORTRAIT");
        Log.d(TAG, "init: screen_orientation_portrait -> " + screen_orientation_portrait);
        if ("true".equals(screen_orientation_portrait)) {
            this.orientation = ScreenOrientation.PORTRAIT;
        }

        // Must come after orientation is known and before the default-control check and the attach
        // loop below, because it fills plugins, sdkPlugin and payOrderPlugin.
        this.doInit();

        // Splash and game orientation both start equal to the resolved orientation; only the
        // splash one can be changed later, through setSpalshOrientation.
        this.gameOrientation = this.splashOrientation = this.orientation;

        // The default controller is added only when doInit loaded no AdControl plugin. It joins
        // plugins so it also receives the application and lifecycle callbacks.
        if (this.adControlPlugins.size() == 0) {
            Log.e(TAG, "使用默认的广告控制");
            adControlPlugin = new DefaultADControl();
            this.adControlPlugins.add(adControlPlugin);
            adControlPlugin.injectMgr(this);
            this.plugins.add(adControlPlugin);
        }

        //=============================
        Log.d(TAG, "init: 处理额外的activity的显示");
        // Each plugin gets attachBaseContext and then onCreateApplication before the next plugin
        // is handled. Any class it returns from externalActivity joins the front part of the
        // activity queue, in plugin order.
        for (IPlugin plugin : this.plugins) {
            plugin.attachBaseContext(application, application.getBaseContext());
            plugin.onCreateApplication(application);

            Class<?> activity = plugin.externalActivity();
            if (activity != null) {
                if (isStepDebug)
                    Log.e(TAG, "额外的activity的显示 加入 activity" + activity.getName());
                Log.e(TAG, "加入 activity" + activity.getName());
                this.activityList.add(activity);
            }
        }

        //===================
        //添加健康公告
        //===================
        if (enabledJKGG) {
            // The JKGG screen follows the resolved orientation. For example, with
            // SCREEN_ORIENTATION_PORTRAIT set to "true", PorJKGGActivity is queued.
            if (orientation == ScreenOrientation.LANDSCAPE) {
                Log.e(TAG, "加入健康公告Activity 横屏");
                activityList.add(LandJKGGActivity.class);
            } else {
                Log.e(TAG, "加入健康公告Activity 竖屏");
                activityList.add(PorJKGGActivity.class);
            }
        }

        //===================
        //添加自定义 activity
        //===================
        activityList.addAll(customActivityList);

        //===================
        //添加  游戏 activity
        //===================
        try {
            // The game activity class is named by the manifest meta-data key "GameActivity" and is
            // queued last. If the class cannot be found, it is logged and the queue ends without
            // it.
            Class<?> gameActivity = Class.forName(getApplicationMeta("GameActivity"));
            activityList.add(gameActivity);
            Log.e(TAG, "加入游戏activity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "加入游戏activity失败");
        }


        return this;
    }

    boolean inited = false;

    /**
     * True only when every plugin's isDone() is true; an empty plugin list also gives true.
     */
    public boolean checkPluginDone() {
        for (IPlugin plugin : this.plugins) {
            if (!plugin.isDone()) return false;
        }
        return true;
    }

    /**
     * From API 28 on, uses reflection to set ActivityThread's mHiddenApiWarningShown to true, so
     * the platform acts as if its hidden-API warning dialog was already shown. Any reflection
     * failure is caught, logged and ignored, and init continues.
     */
    private void disableAPIDialog() {
        Log.e(TAG, "禁止显示不兼容 Start ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class clazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = clazz.getDeclaredMethod(
                        "currentActivityThread");
                currentActivityThread.setAccessible(true);
                Object activityThread = currentActivityThread.invoke(null);
                Field mHiddenApiWarningShown = clazz.getDeclaredField(
                        "mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
                Log.e(TAG, "禁止显示不兼容 End ");
            } catch (Exception e) {
                Log.e(TAG, "禁止显示不兼容 Exception ");
                e.printStackTrace();
            }
        }
    }

    //===============
    //  屏幕信息
    //===================================================
    ScreenOrientation splashOrientation;
    /**
     * Set only in init; unlike the splash orientation it has no setter.
     */
    ScreenOrientation gameOrientation;

    /**
     * Changes only the splash orientation; the game orientation and the queued JKGG activity keep
     * the orientation resolved in init.
     */
    public void setSpalshOrientation(ScreenOrientation orientation) {
        this.splashOrientation = orientation;
    }

    public ScreenOrientation getSplashOrientation() {
        return splashOrientation;
    }

    public ScreenOrientation getGameOrientation() {
        return gameOrientation;
    }

    //====================================================================
    //  游戏 Activity
    //====================================================================
    public Activity gameActivity;

    /**
     * Must be called from the game activity's onCreate. It stores that activity, which
     * queryOwnedPurchases, consumeOwnedPurchase, pay and setPersonalRecommend later use for
     * runOnUiThread.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void onCreateActivity(Activity gameActivity) {
        this.gameActivity = gameActivity;
        Log.e(TAG, "游戏Activity onCreate - " + gameActivity.getClass().getName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.e(TAG, "开启全屏显示");
            // On API 28 and later, the window is laid out fullscreen and allowed to draw into the
            // short-edge display cutout; older versions skip both steps.
            gameActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

            WindowManager.LayoutParams lp = gameActivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            gameActivity.getWindow().setAttributes(lp);
        }

        for (IPlugin plugin : this.plugins) {
            if (isStepDebug)
                Log.e(TAG, "所有 Plugin 执行 CreateActivity - " + plugin.getClass().getName());
            // Of all AdControl plugins, only the selected adControlPlugin gets onCreateActivity;
            // the others are skipped but still get the other lifecycle calls.
            if (plugin.getType() == PluginType.AdControl && this.adControlPlugin != plugin) {
                Log.e(TAG, "onCreateActivity: 忽略: " + plugin.getClass().getSimpleName());
                continue;
            }
            plugin.onCreateActivity(gameActivity);
        }

        //预加载视频广告
        for (IAds ads : this.adsPlugin.values()) {
            if (!ads.isEnabeld()) {
                continue;
            }
            if (ads.hasVideoAd()) {
                ads.preloadVideo();
            }
        }
    }


    //====================================================================
    // 单件 QuaneFenManager
    //====================================================================
    public static QuaneFenManager ins() {
        if (QuaneFenManager._ins == null) {
            new QuaneFenManager();
        }
        return QuaneFenManager._ins;
    }

    /**
     * Wraps the caller's listener. On success every plugin gets onInitSDKComplete before the
     * caller's onSuccess runs, and the other outcomes pass straight through. A null callback is
     * allowed.
     */
    public void initSdk(final IInitListener callback) {
        Log.d(TAG, "initSdk: ");
        sdkPlugin.initSdk(new IInitListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
                for (IPlugin plugin : plugins) {
                    plugin.onInitSDKComplete();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onExit() {
                Log.d(TAG, "onExit: ");
                if (callback != null) {
                    callback.onExit();
                }
            }

            @Override
            public void onNetworkError() {
                Log.d(TAG, "onNetworkError: ");
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onFailure(int code) {
                Log.d(TAG, "onFailure: ");
                if (callback != null) {
                    callback.onFailure(code);
                }
            }
        });
    }

    /*
     * 返回SDK配置信息
     * */
    public String getSDKExtraArgsJson() {
        return this.sdkPlugin.getExtraArgsJson();
    }

    /**
     * 静默登录
     */
    public void silentSignIn(final ISignInListener callback) {
        // The caller's listener is wrapped in a SignInListener built with the current sdkPlugin
        // before being passed to the SDK.
        sdkPlugin.silentSignIn(new SignInListener(sdkPlugin, callback));
    }

    /**
     * 登录
     */
    public void signIn(final ISignInListener callback) {
        sdkPlugin.signIn(new SignInListener(sdkPlugin, callback));
    }

    /*
     * 登出
     * */
    public void signOut(IDefCallback callback) {
        sdkPlugin.signOut(callback);
    }

    /*
     * 解除授权
     * */
    public void cancelAuthorization(IDefCallback callback) {
        sdkPlugin.cancelAuthorization(callback);
    }

    /**
     * 设置调试模式
     */
    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    /**
     * 设置沙盒模式
     */
    public void setSandbox(boolean isSandbox) {
        this.isSandbox = isSandbox;
    }

    /**
     * 是否沙盒模式
     */
    public boolean isSandbox() {
        return this.isSandbox;
    }

    /**
     * 设置渠道sdk调试模式
     */
    public void setChannelDebug(boolean channelDebug) {
        this.channelDebug = channelDebug;
    }

    /**
     * 是否渠道sdk调试模式
     */
    public boolean isChannelDebug() {
        return this.channelDebug;
    }

    /**
     * 是否打开消息推送
     */
    public void setNotificationCenter(boolean flag, IDefCallback callback) {
        Log.d(TAG, "setNotificationCenter: " + flag);
        sdkPlugin.setNotificationCenter(flag, callback);
    }


    /**
     * 设置错误信息上报回调
     */
    public void setReportErrorInfo(IReportErrorInfoListener callback) {
        // Stores the listener for reportErrorInfo and hands it to every plugin already in plugins,
        // so it must be called after init to reach the loaded plugins.
        Log.d(TAG, "setReportErrorInfo: ");
        this.iReportErrorInfoListener = callback;

        for (IPlugin plugin : this.plugins) {
            plugin.setReportErrorInfoCallback(callback);
        }
    }

    /**
     * Sends a report only when a listener has been set; otherwise the report is dropped.
     */
    private void reportErrorInfo(String businessPlugin, String errorInfo) {
        if (iReportErrorInfoListener != null) {
            iReportErrorInfoListener.onError(businessPlugin, errorInfo);
        }
    }

    /**
     * 是否启用支付订单
     */
    public boolean isEnablePayOrder() {
        return this.payOrderPlugin.isEnable();
    }

    /**
     * 是否支持防沉迷
     */
    public boolean isSupportAntiAddiction() {
        return this.sdkPlugin.isSupportAntiAddiction();
    }

    /*
     *   查询防沉迷信息
     */
    public AntiAddictionInfo queryAntiAddictionInfo() {
        return this.sdkPlugin.queryAntiAddictionInfo();
    }

    /*
     *   设置时长防沉迷
     */
    public void setAntiAddictionDurationLimit(IDurationLimitCallback callback) {
        this.sdkPlugin.setAntiAddictionDurationLimit(callback);
    }

    /*
     *   增加月累计消费
     */
    public void addPayAmountMonth(long amount) {
        this.sdkPlugin.addPayAmountMonth(amount);
    }

    /*
     *   减少月累计消费
     */
    public void redPayAmountMonth(long amount) {
        this.sdkPlugin.redPayAmountMonth(amount);
    }

    /*
     *   查询月累计消费
     */
    public long queryPayAmountMonth() {
        return this.sdkPlugin.queryPayAmountMonth();
    }

    /**
     * 查询订单信息
     */
    public void queryOwnedPurchases(final IQueryOwnedPurchasesListener iQueryOwnedPurchasesListener) {
        // Needs gameActivity from onCreateActivity, because the work is posted to its UI thread.
        // In debug mode the listener gets an empty list. Otherwise the path depends on whether the
        // SDK can query missed orders itself or the pay-order server must list undelivered ones.
        Log.d(TAG, "queryOwnedPurchases: isSupportQueryMissOrder = " + sdkPlugin.isSupportQueryMissOrder());
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (debug) {
                    Log.e(TAG, "================= DEBUG ==================");
                    if (iQueryOwnedPurchasesListener != null) {
                        iQueryOwnedPurchasesListener.onSuccess(new ArrayList<PayCompleteInfo>());
                    }
                    return;
                }
                if (sdkPlugin.isSupportQueryMissOrder()) {
                    sdkPlugin.queryOwnedPurchases(new IQueryOwnedPurchasesListener() {

                        @Override
                        public void onSuccess(List<PayCompleteInfo> infoList) {
                            Log.d(TAG, "queryOwnedPurchases onSuccess: serverList size= " + infoList.size());
                            Log.d(TAG, "queryOwnedPurchases onSuccess: payOrderList size= " + payOrderPlugin.getPayOrderList().size());
                            List<PayCompleteInfo> retList = new ArrayList<>();
                            List<PayCompleteInfo> notifyList = new ArrayList<>();
                            boolean isFound;
                            // Each server purchase is matched to a local order by cpOrderId. State
                            // 2 goes to notifyList for consuming again; state 1 is returned to the
                            // game; any other matched state is dropped; a purchase with no local
                            // order is returned. For example, server [A, B, C] with local A state
                            // 2 and B state 1 gives retList [B, C] and notifyList [A].
                            for (PayCompleteInfo info : infoList) {
                                isFound = false;
                                for (PayOrderInfo ingameInfo : payOrderPlugin.getPayOrderList()) {
                                    if (info.orderId.equals(ingameInfo.cpOrderId)) {
                                        isFound = true;
                                        if (ingameInfo.state == 2) {
                                            notifyList.add(info);
                                        } else if (ingameInfo.state == 1) {
                                            retList.add(info);
                                        }
                                        break;
                                    }
                                }
                                if (!isFound) {
                                    retList.add(info);
                                }
                            }

                            // Each state-2 order is consumed again through consumeOwnedPurchase,
                            // which posts its own UI-thread task and later calls notifyDelivered
                            // for that order.
                            for (PayCompleteInfo info : notifyList) {
                                consumeOwnedPurchase(info.orderId, info.iapData);
                            }

                            Log.d(TAG, "queryOwnedPurchases onSuccess: retList size= " + retList.size());
                            Log.d(TAG, "queryOwnedPurchases onSuccess: notifyList size= " + notifyList.size());

                            if (iQueryOwnedPurchasesListener != null) {
                                iQueryOwnedPurchasesListener.onSuccess(retList);
                            }
                        }

                        @Override
                        public void onFailure(String errCode) {
                            if (iQueryOwnedPurchasesListener != null) {
                                iQueryOwnedPurchasesListener.onFailure(errCode);
                            }
                        }
                    });
                } else {
                    payOrderPlugin.queryUndelivered(new IReqResult<QueryUndeliveredRes>() {
                        @Override
                        public void onSuccess(QueryUndeliveredRes obj) {
                            Log.d(TAG, "queryUndelivered onSuccess: serverList size= " + obj.list.size());
                            Log.d(TAG, "queryUndelivered onSuccess: payOrderList size= " + payOrderPlugin.getPayOrderList().size());
                            List<PayCompleteInfo> retList = new ArrayList<>();
                            List<String> notifyList = new ArrayList<>();
                            boolean isFound;
                            // Matches undelivered server orders against local ones. Local state 2
                            // orders are collected for a single notifyDelivered call, local state
                            // 1 orders are converted and returned, and unknown orders are first
                            // added to the local list and then returned.
                            for (PayOrderInfo info : obj.list) {
                                isFound = false;
                                for (PayOrderInfo ingameInfo : payOrderPlugin.getPayOrderList()) {
                                    if (info.cpOrderId.equals(ingameInfo.cpOrderId)) {
                                        isFound = true;
                                        if (ingameInfo.state == 2) {
                                            notifyList.add(ingameInfo.cpOrderId);
                                        } else if (ingameInfo.state == 1) {
                                            PayCompleteInfo payCompleteInfo = new PayCompleteInfo();
                                            payCompleteInfo.orderId = info.cpOrderId;
                                            payCompleteInfo.productId = info.productId;
                                            payCompleteInfo.productName = info.productName;
                                            // The price is multiplied by 100 and cast to int,
                                            // which drops any fraction, so a price of 6.0 becomes
                                            // 600.
                                            payCompleteInfo.price = (int) (info.price * 100);
                                            payCompleteInfo.purchaseTime = info.time;
                                            retList.add(payCompleteInfo);
                                        }

                                        break;
                                    }
                                }
                                if (!isFound) {
                                    // Adding the unknown server order locally means a later query
                                    // finds it and follows its state instead of treating it as
                                    // new.
                                    payOrderPlugin.addOrder(payOrderPlugin.getPayOrderList(), info);
                                    PayCompleteInfo payCompleteInfo = new PayCompleteInfo();
                                    payCompleteInfo.orderId = info.cpOrderId;
                                    payCompleteInfo.productId = info.productId;
                                    payCompleteInfo.productName = info.productName;
                                    payCompleteInfo.price = (int) (info.price * 100);
                                    payCompleteInfo.purchaseTime = info.time;
                                    retList.add(payCompleteInfo);
                                }
                            }
                            if (notifyList.size() > 0) {
                                payOrderPlugin.notifyDelivered(notifyList);
                            }
                            Log.d(TAG, "queryUndelivered onSuccess: retList= " + retList.size());
                            if (iQueryOwnedPurchasesListener != null) {
                                iQueryOwnedPurchasesListener.onSuccess(retList);
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if (iQueryOwnedPurchasesListener != null) {
                                // Code and message are joined as "[code] message", e.g. 500 and
                                // "timeout" become "[500] timeout".
                                iQueryOwnedPurchasesListener.onFailure(String.format("[%s] %s", code, message));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取webview的默认UA
     */
    public String getWebUA() {
        // Returns the platform WebView's default user-agent string for the stored Application
        // context.
        return WebSettings.getDefaultUserAgent(this.application);
    }

    /**
     * 是否从sdk服务器获取商品信息
     */
    public boolean isQueryProductInfoFromSdkServer() {
        return this.sdkPlugin.isQueryProductInfoFromSdkServer();
    }

    /**
     * 查询商品信息
     */
    public void queryProductInfo(List<String> productIdList, IQueryProductListener queryProductListener) {
        this.sdkPlugin.queryProductInfo(productIdList, queryProductListener);
    }

    /**
     * 弹出隐私政策
     */
    public void showPrivacyPolicy(Activity activity) {
        this.sdkPlugin.showPrivacyPolicy(activity);
    }

    /**
     * 充值上报
     */
    public void chargeReport(String orderId, String productName, int priceCent, String currency) {
        // Sends the report only to tool plugins whose enableChargeReport() is true. It passes a
        // fixed 0 as the fifth argument and the SDK's channel name as the sixth.
        Log.d(TAG, "chargeReport: orderId = " + orderId + " itemName = " + productName + "price = " + priceCent + " currency = " + currency);
        for (ITools tool : this.toolsPlugin) {
            if (!tool.enableChargeReport()) {
                continue;
            }
            tool.chargeReport(orderId, productName, priceCent, currency, 0, sdkPlugin.getChannelName());
        }
    }

    /**
     * 发送上报UserId
     */
    public void setAnalyticsUserId(String userId) {
        // Uses the same enableChargeReport() filter as chargeReport to pick which tools get the
        // user id. Unlike setUserId, it does not tell the SDK plugin.
        Log.d(TAG, "setAnalyticsUserId: userId = " + userId);
        for (ITools tool : this.toolsPlugin) {
            if (!tool.enableChargeReport()) {
                continue;
            }
            tool.setUserId(userId);
        }
    }

    /**
     * Sends the id to the SDK plugin first, then to each tool plugin whose enableChargeReport() is
     * true.
     */
    public void setUserId(String userId) {
        Log.d(TAG, "setUserId: userId = " + userId);
        sdkPlugin.setUserId(userId);

        for (ITools tool : this.toolsPlugin) {
            if (!tool.enableChargeReport()) {
                continue;
            }
            tool.setUserId(userId);
        }
    }

    /**
     * 消耗已购商品并通知发货
     */
    public void consumeOwnedPurchase(final String cpOrderId, final String iapData) {
        Log.d(TAG, "consumeOwnedPurchase: cpOrderId= " + cpOrderId);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (debug) {
                    Log.e(TAG, "================= DEBUG ==================");
                    PayOrderInfo order = payOrderPlugin.getOrder(cpOrderId);
                    if (order == null) return;
                    addPayAmountMonth((int) (order.price * 100));
                    List<String> idList = new ArrayList<>();
                    idList.add(cpOrderId);
                    payOrderPlugin.removeOrder(payOrderPlugin.getPayOrderList(), idList);
                    return;
                }
                sdkPlugin.consumeOwnedPurchase(cpOrderId, iapData, new IConsumeOwnedPurchaseListener() {
                    @Override
                    public void onSuccess(ProductInfo productInfo) {
                        // The local order may be missing, e.g. for a purchase found on the server.
                        // Then the monthly total is not increased, and the charge is reported only
                        // if the SDK supplied productInfo.
                        PayOrderInfo payInfo = payOrderPlugin.getOrder(cpOrderId);
                        Log.d(TAG, "consumeOwnedPurchase onSuccess: " + (payInfo != null));
                        if (productInfo != null) {
                            Log.d(TAG, "consumeOwnedPurchase: onSuccess(productInfo)");
                        } else if (payInfo != null) {
                            Log.d(TAG, "consumeOwnedPurchase onSuccess: payInfo= " + payInfo);
                            // Builds a fallback ProductInfo from the local order with empty
                            // strings for the other fields, so the currency check below falls back
                            // to "CNY".
                            productInfo = new ProductInfo(payInfo.productId, payInfo.productName, payInfo.price, "", "", "", payInfo.cpOrderId);
                        }

                        if (payInfo != null) {
                            addPayAmountMonth((int) (payInfo.price * 100));
                        }

                        if (productInfo != null) {
                            //充值上报
                            String currency = "CNY";
                            // A null or empty currency falls back to "CNY"; the price is sent in
                            // hundredths, e.g. 6.0 becomes 600.
                            if (productInfo.currency != null && !productInfo.currency.isEmpty()) {
                                currency = productInfo.currency;
                            }
                            chargeReport(cpOrderId, productInfo.name, (int) (productInfo.price * 100.0), currency);
                        }
                        List<String> idList = new ArrayList<>();
                        idList.add(cpOrderId);
                        // notifyDelivered runs even when neither productInfo nor a local order was
                        // found, so the order is still marked delivered.
                        payOrderPlugin.notifyDelivered(idList);
                    }

                    @Override
                    public void onFailure(String errCode) {
                        Log.d(TAG, "consumeOwnedPurchase onFailure: errCode= " + errCode);
                    }
                });
            }
        });
    }

    /**
     * 设置支付方式
     */
    public void setPayType(int type) {
        Log.d(TAG, "setPayType: " + type);
        sdkPlugin.setPayType(type);
    }

    /**
     * 支付
     */
    public void pay(String id, float price, String title, IPayListener paySuccessInterface, String productDesc, String
            _devPayload) {
        // The float price is turned into hundredths by truncating, e.g. 6.0f becomes 600 and 12.5f
        // becomes 1250. That value goes to checkPayLimit and the debug PayCompleteInfo, while
        // createPayOrder gets the original float.
        final int intPrice = (int) (price * 100);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pay-limit check comes first. A status of false goes to onPayLimit with no
                // order created, and a failed check is reported as onPayFailure with the error
                // message.
                sdkPlugin.checkPayLimit(intPrice, new ICheckPayLimitCallback() {
                    @Override
                    public void onSuccess(PayLimitInfo payLimitInfo) {
                        Log.d(TAG, "checkPayLimit onSuccess: " + payLimitInfo);
                        if (!payLimitInfo.status) {
                            paySuccessInterface.onPayLimit(id, payLimitInfo);
                            return;
                        }
                        // The order is created by the SDK plugin and registered with
                        // payOrderPlugin before any payment, so reqDelivery and later purchase
                        // queries can find it.
                        final PayOrderInfo payOrderInfo = getSdkPlugin().createPayOrder(id, title, price);
                        payOrderPlugin.setPayOrder(payOrderInfo);

                        // In debug mode the order is stored as state 2, which queryOwnedPurchases
                        // treats as paid but not delivered. The game then gets onCreateOrderId and
                        // onPayComplete without contacting the SDK.
                        if (debug) {
                            Log.e(TAG, "================= DEBUG ==================");
                            PayCompleteInfo payCompleteInfo = new PayCompleteInfo();
                            payCompleteInfo.productId = id;
                            payCompleteInfo.productName = title;
                            payCompleteInfo.price = intPrice;
                            payCompleteInfo.orderId = payOrderInfo.cpOrderId;
                            payOrderInfo.state = 2;
                            payOrderPlugin.addOrder(payOrderPlugin.getPayOrderList(), payOrderInfo);
                            paySuccessInterface.onCreateOrderId(payOrderInfo.cpOrderId);
                            paySuccessInterface.onPayComplete(id, payCompleteInfo);
                            return;
                        }

                        sdkPlugin.pay(payOrderInfo, productDesc, _devPayload, new IPayListener() {
                            @Override
                            public void onCreateOrderId(String orderId) {
                                paySuccessInterface.onCreateOrderId(orderId);
                            }

                            @Override
                            public void onPayComplete(final String id, final PayCompleteInfo data) {
                                // The order id reported by the SDK overwrites the local one on the
                                // same object that was passed to setPayOrder. reqDelivery is then
                                // called with no order argument.
                                payOrderInfo.cpOrderId = data.orderId;
                                Log.d(TAG, "onPayComplete: " + payOrderInfo);
                                payOrderPlugin.reqDelivery(new IReqResult<DeliveryRes>() {
                                    @Override
                                    public void onSuccess(DeliveryRes res) {
                                        Log.d(TAG, "reqDelivery onSuccess: res -> " + res);
                                        // The game's onPayComplete waits for a successful delivery
                                        // request. If delivery fails, the game gets onPayFailure
                                        // with the server message instead, even though payment
                                        // completed.
                                        paySuccessInterface.onPayComplete(id, data);
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Log.d(TAG, "reqDelivery onFailure: code= " + code + ", msg= " + msg);
                                        paySuccessInterface.onPayFailure(id, msg);
                                    }
                                });
                            }

                            @Override
                            public void onPaySuccess(String orderId) {
                                paySuccessInterface.onPaySuccess(orderId);
                            }

                            @Override
                            public void onPayFailure(String id, String errCode) {
                                paySuccessInterface.onPayFailure(id, errCode);
                            }

                            @Override
                            public void onHaveUnconsumedProducts() {
                                paySuccessInterface.onHaveUnconsumedProducts();
                            }

                            @Override
                            public void onPayCancel(String id) {
                                paySuccessInterface.onPayCancel(id);
                            }

                            @Override
                            public void onPayLimit(String id, PayLimitInfo payLimitInfo) {
                                paySuccessInterface.onPayLimit(id, payLimitInfo);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Log.d(TAG, "checkPayLimit onFailure: " + errMsg);
                        paySuccessInterface.onPayFailure(id, errMsg);
                    }
                });
            }
        });
    }

    /**
     * 是否有退出实现
     */
    public boolean hasExit() {
        return getSdkPlugin().hasExit();
    }

    /**
     * 退出游戏
     */
    public void exitGame(IExitInterface exitInterface) {
        getSdkPlugin().exitGame(exitInterface);
    }

    /**
     * 显示Banner广告
     */
    public void showBannerAds(final Activity _activity, final int index) {
        // The controller gets the first chance. Only when showBannerAd returns false does each ad
        // plugin it lists show a banner at that index; a null or empty list does nothing.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!adControlPlugin.showBannerAd(index)) {
                    ArrayList<IAds> adss = adControlPlugin.needShowBannerAd();
                    if (adss == null || adss.size() == 0) {
                        return;
                    }
                    for (IAds ads : adss) {
                        ads.showBannerAd(index);
                    }
                }
            }
        });
    }

    /**
     * 删除Banner广告
     */
    public void removeBannerAds(final Activity _activity) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as showing: only when the controller's hdieBannerAd returns false
                // is removeBannerAd sent to each ad plugin listed by needShowBannerAd.
                if (!adControlPlugin.hdieBannerAd()) {
                    ArrayList<IAds> adss = adControlPlugin.needShowBannerAd();
                    if (adss == null || adss.size() == 0) {
                        Log.e(TAG, "所有视频插件都返回null");
                        return;
                    }
                    for (IAds ads : adss) {
                        ads.removeBannerAd();
                    }
                }
            }
        });
    }

    /**
     * 广告位置设置
     */
    public void setAdIndex(final Activity _activity, final int index) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends the index to every registered ad plugin, not only those the controller
                // would pick.
                for (Map.Entry<String, IAds> entry : getAdsPlugin().entrySet()) {
                    entry.getValue().setAdIndex(index);
                }
            }
        });
    }

    /**
     * 插全屏广告
     */
    public void showInsertFullAds(final Activity _activity, final IAdAllCallBackListener callBackListener) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In debug mode it returns without calling the listener, so the game gets no
                // callback at all.
                if (debug) {
                    Log.e(TAG, "================= DEBUG ==================");
                    return;
                }
                // Null from the controller means it declines to show right now, and the game gets
                // "[sdk]暂不显示广告". An empty list means no ad plugin can show, and the game gets
                // "[sdk]没有广告可以显示".
                ArrayList<IAds> adss = adControlPlugin.needShowInsertFullAd();
                if (adss == null) {
                    Log.e(TAG, "showInsertFullAds: 正在展示");
                    callBackListener.onAdFailed("[sdk]暂不显示广告");
                    return;
                }
                if (adss.size() == 0) {
                    Log.e(TAG, "showInsertFullAds: 没有广告可以显示，所有广告插件返回空");
                    callBackListener.onAdFailed("[sdk]没有广告可以显示");
                    return;

                }

                if (shownVideo) {
                    Log.d(TAG, "showInsertFullAds: 视频广告正在播放 shownVideo");
                    callBackListener.onAdFailed("[sdk]视频广告正在播放");
                    return;
                }
                // Every listed ad plugin is asked to show, and each one's events are forwarded to
                // the same listener. With two plugins listed, the game may get two sets of
                // callbacks.
                for (IAds ads : adss) {
                    ads.showInsertFullAd(_activity, new IAdAllCallBackListener() {
                        @Override
                        public void onAdShow() {
                            // The controller is told before the game, so it can start its own
                            // tracking with onInsertAdShow and beginAds before the game reacts.
                            Log.d(TAG, "onAdShow: 插屏展示onAdShow ");
                            adControlPlugin.onInsertAdShow();
                            // 开启广告控制
                            adControlPlugin.beginAds();
                            callBackListener.onAdShow();
                        }

                        @Override
                        public void onAdFailed(String errCode) {
                            Log.e(TAG, "onAdFailed: 插屏失败" + errCode);
                            callBackListener.onAdFailed(errCode);
                        }

                        @Override
                        public void onAdReady() {
                            Log.d(TAG, "onAdReady: 插屏准备就绪 ");
                            callBackListener.onAdReady();
                        }

                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "onAdClick: 插屏被点击 ");
                            callBackListener.onAdClick();
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            Log.d(TAG, "插屏  onVideoPlayComplete: ");
                            callBackListener.onVideoPlayComplete();
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG, "onAdClose: 插屏关闭 ");
                            // The controller's onInsertAdClose and endAds run before the game's
                            // onAdClose, pairing with the beginAds call in onAdShow.
                            adControlPlugin.onInsertAdClose();
                            // 关闭广告控制
                            adControlPlugin.endAds();
                            callBackListener.onAdClose();
                        }
                    });
                }
            }
        });
    }

    /**
     * 插屏广告
     */
    public void showInsertAds(final Activity _activity, final IAdAllCallBackListener callBackListener) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (debug) {
                    Log.e(TAG, "================= DEBUG ==================");
                    return;
                }
                // Same flow as showInsertFullAds but asks the controller through needShowInsertAd
                // and shows with showInsertAd; a null list is logged as the interval not yet
                // reached.
                ArrayList<IAds> adss = adControlPlugin.needShowInsertAd();
                if (adss == null) {
                    Log.e(TAG, "showInsertAds: 时间未到");
                    callBackListener.onAdFailed("[sdk]暂不显示广告");
                    return;
                }
                if (adss.size() == 0) {
                    Log.e(TAG, "showInsertAds: 没有广告可以显示，所有广告插件返回空");
                    callBackListener.onAdFailed("[sdk]没有广告可以显示");
                    return;

                }

                if (shownVideo) {
                    Log.d(TAG, "showInsertAds: 视频广告正在播放 shownVideo");
                    callBackListener.onAdFailed("[sdk]视频广告正在播放");
                    return;
                }
                for (IAds ads : adss) {
                    ads.showInsertAd(_activity, new IAdAllCallBackListener() {
                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "onAdShow: 插屏展示onAdShow ");
                            adControlPlugin.onInsertAdShow();
                            // 开启广告控制
                            adControlPlugin.beginAds();
                            callBackListener.onAdShow();
                        }

                        @Override
                        public void onAdFailed(String errCode) {
                            Log.e(TAG, "onAdFailed: 插屏失败" + errCode);
                            callBackListener.onAdFailed(errCode);
                        }

                        @Override
                        public void onAdReady() {
                            Log.d(TAG, "onAdReady: 插屏准备就绪 ");
                            callBackListener.onAdReady();
                        }

                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "onAdClick: 插屏被点击 ");
                            callBackListener.onAdClick();
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            Log.d(TAG, "插屏  onVideoPlayComplete: ");
                            callBackListener.onVideoPlayComplete();
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG, "onAdClose: 插屏关闭 ");
                            adControlPlugin.onInsertAdClose();
                            // 关闭广告控制
                            adControlPlugin.endAds();
                            callBackListener.onAdClose();
                        }
                    });
                }
            }
        });
    }

    /**
     * 视频广告
     */
    public void showVideoAds(final Activity _activity, final IAdAllCallBackListener callBackListener) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In debug mode the listener gets onVideoPlayComplete at once, with no ad shown; a
                // null listener is tolerated only on this branch.
                if (debug) {
                    Log.e(TAG, "================= DEBUG ==================");
                    if (callBackListener != null) {
                        callBackListener.onVideoPlayComplete();
                    }
                    return;
                }

                // The video-in-progress check comes before asking the controller. Besides failing
                // the listener, it sends a report tagged with REPORT_TAG.
                if (shownVideo) {
                    Log.e(TAG, "showVideoAds: 视频广告正在播放 shownVideo");
                    reportErrorInfo(REPORT_TAG, "激励视频-视频广告正在播放");
                    callBackListener.onAdFailed("[sdk]视频广告正在播放");
                    return;
                }
                ArrayList<IAds> adss = adControlPlugin.needShowVideoAd();
                if (adss == null || adss.size() == 0) {
                    Log.e(TAG, "所有视频插件都返回null");
                    reportErrorInfo(REPORT_TAG, "激励视频-没有视频广告");
                    callBackListener.onAdFailed("没有视频广告");
                    return;
                }

                for (IAds ads : adss) {
                    // The flag is set before each show and cleared only by that ad's fail,
                    // complete or close callback. With several ads listed, the first ad to finish
                    // clears it for all of them.
                    shownVideo = true;
                    ads.showVideoAd(_activity, new IAdAllCallBackListener() {
                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "onAdShow: 视频 " + shownVideo);
                            callBackListener.onAdShow();
                        }

                        @Override
                        public void onAdFailed(String errCode) {
                            shownVideo = false;
                            Log.d(TAG, "onAdFailed: 视频 " + errCode);
                            callBackListener.onAdFailed(errCode);
                        }

                        @Override
                        public void onAdReady() {
                            Log.d(TAG, "onAdReady: 视频");
                            callBackListener.onAdReady();
                        }

                        @Override
                        public void onAdClick() {
                            Log.d(TAG, "onAdClick: 视频");
                            callBackListener.onAdClick();
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            shownVideo = false;
                            Log.d(TAG, "onVideoPlayComplete: 视频");
                            callBackListener.onVideoPlayComplete();
                        }

                        @Override
                        public void onAdClose() {
                            shownVideo = false;
                            Log.d(TAG, "onAdClose: 视频");
                            callBackListener.onAdClose();
                        }
                    });
                }
            }
        });
    }


    /**
     * 贴片广告
     */
    public void showInstreamAds(final Activity _activity, final IAdAllCallBackListener listener) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Instream ads skip the debug shortcut and the shownVideo check. Events from each
                // listed plugin go straight to the listener, and the controller is not told about
                // show or close.
                ArrayList<IAds> adss = adControlPlugin.needShowInstreamAd();
                if (adss == null || adss.size() == 0) {
                    Log.e(TAG, "所有贴片广告插件都返回null");
                    listener.onAdFailed("没有贴片广告");
                    return;
                }

                for (IAds ads : adss) {
                    ads.showInstreamAd(_activity, new IAdAllCallBackListener() {
                        @Override
                        public void onAdShow() {
                            listener.onAdShow();
                        }

                        @Override
                        public void onAdFailed(String errCode) {
                            listener.onAdFailed(errCode);
                        }

                        @Override
                        public void onAdReady() {
                            listener.onAdReady();
                        }

                        @Override
                        public void onAdClick() {
                            listener.onAdClick();
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            listener.onVideoPlayComplete();
                        }

                        @Override
                        public void onAdClose() {
                            listener.onAdClose();
                        }
                    });
                }
            }
        });
    }


    public String getChannelName() {
        return this.sdkPlugin.getChannelName();
    }

    /*
     * 账号切换监听
     * */
    public void registerAccountChangedListener(IAccountChangedListener callback) {
        this.sdkPlugin.registerAccountChangedListener(callback);
    }

    /**
     * Runs on the game activity's UI thread. It sends the flag to every ad plugin and then saves
     * it under "__key_PersonalRecommend", so getPersonalRecommend returns the last value set.
     */
    public void setPersonalRecommend(boolean flag, IPersonalRecommendListener iPersonalRecommendListener) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (IAds ads : getAdsPlugin().values()) {
                    ads.setPersonalRecommend(flag, iPersonalRecommendListener);
                }
                SharedInfoService.getInstance(application).setBoolean("__key_PersonalRecommend", flag);
            }
        });
    }

    //是否个性化推荐，默认是推荐
    public boolean getPersonalRecommend() {
        // With nothing saved yet, returns the default of true.
        return SharedInfoService.getInstance(application).getBoolean("__key_PersonalRecommend", true);
    }

    //=======================
    // 执行下个一个activity
    //=======================
    ArrayList<Class<?>> activityList = new ArrayList<Class<?>>();
    /**
     * Collected by AddCustomActivity and copied into activityList by init, after the JKGG entry
     * and before the game activity.
     */
    ArrayList<Class<?>> customActivityList = new ArrayList<Class<?>>();

    /**
     * Removes the head of the queue and starts it with FLAG_ACTIVITY_CLEAR_TOP; an empty queue
     * does nothing. For example, with [JKGG, Game] the first call starts JKGG and leaves [Game]
     * for the next call.
     */
    public void RunNextActvity(Activity activity) {
        Log.d(TAG, "执行下一个Activity ? " + activityList.size());
        if (activityList.size() == 0) {
            return;
        }
        Class<?> mClass = activityList.remove(0);
        Log.d(TAG, "RunNextActivity: owner " + activity.getClass().getSimpleName() + " next " + mClass.getSimpleName());
        Intent intent = new Intent(application, mClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Only has an effect when called before init, because init copies this list into the queue
     * once.
     */
    public void AddCustomActivity(Class<?> unity) {
        if (isStepDebug)
            Log.e(TAG, "AddCustomActivity  " + unity.getName());

        customActivityList.add(unity);
    }

    /**
     * The first call loads the ApplicationInfo with its meta-data and caches it for later calls.
     * Returns the string stored under key, or null when the key is absent.
     */
    public String getApplicationMeta(String key) {
        if (ai == null) {
            try {
                ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                Log.e(TAG, "获取mate  " + key);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "获取sdk信息失败");
                Log.e(TAG, "获取sdk信息失败  ");
                e.printStackTrace();
            }
        }
        String tmp = ai.metaData.getString(key);
        Log.e(TAG, "获取Mate Data = " + tmp + "");
        return tmp;
    }

    //========================
    //    反射 BuildConfig
    //=======================
    public Object getBuildConfig(String key) {
        if (this.buildConfigClass == null) {
            try {
                this.buildConfigClass = Class.forName(this.packageName + ".BuildConfig");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        Object res = null;
        try {
            res = buildConfigClass.getField(key).get(buildConfigClass);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return res;
    }

    public IADControl getAdControl() {
        return this.adControlPlugin;
    }
    //=============================
    // 初始化 Plugin
    //=============================


    private void loadPlugin(String plugname) {
        IPlugin plugin = loadLibrary(plugname);
        if (plugin != null) {
            plugin.injectMgr(this);
            Log.e(TAG, "加载 Plugin Type : " + plugname + " - " + plugin.getType());
            this.plugins.add(plugin);
            if (plugin.getType() == PluginType.TOOLS) {
                this.toolsPlugin.add((ITools) plugin);
            }
            if (plugin.getType() == PluginType.AdControl) {
                this.adControlPlugins.add((IADControl) plugin);
            }

            if (plugin.getType() == PluginType.AD) {
                IAds myPlugin = (IAds) plugin;
                this.adsPlugin.put(myPlugin.getName(), myPlugin);
            }

            if (plugin.getType() == PluginType.SDK) {
                this.sdkPlugin = (ISDK) plugin;
            }

            if (plugin.getType() == PluginType.PayOrder) {
                this.payOrderPlugin = (IPayOrder) plugin;
            }

        }
    }

    /**
     * Plugin class names come from the BuildConfig field YUKI_PLUGINS, separated by '#'. For
     * example, "a.B##c.D" loads a.B and c.D and logs the empty middle entry. Defaults are added
     * only after the configured list, so a configured SDK or PayOrder plugin takes precedence.
     */
    private void doInit() {
        //----------
        //load SDK plugin
        //-----------
        String plugin = (String) getBuildConfig("YUKI_PLUGINS");

        if (plugin != null && !Objects.equals(plugin, "")) {
            String[] plugins = plugin.split("#");
            for (String p : plugins) {
                if (Objects.equals(p, "")) {
                    Log.e(TAG, "尝试加载SDK插件失败！plugin = " + plugin);
                    continue;
                }
                loadPlugin(p);
            }
        }
        // The default SDK is injected and added to plugins like a loaded one, so it also gets the
        // lifecycle calls.
        if (sdkPlugin == null) {
            Log.e(TAG, "没有设置渠道sdk插件,使用默认的sdk");
            sdkPlugin = new DefaultSDK();
            sdkPlugin.injectMgr(this);
            plugins.add(sdkPlugin);
        }

        //----------
        //load Pay Order plugin
        //-----------
        if (payOrderPlugin == null) {
            Log.e(TAG, "没有设置支付订单插件,使用默认payOrder");
            payOrderPlugin = new DefaultPayOrder();
            payOrderPlugin.injectMgr(this);
            plugins.add(payOrderPlugin);
        }

        //----------
        // load external plugin
        //----------
        if (sdkPlugin.externalPlugin() != null) {
            for (String p : sdkPlugin.externalPlugin()) {
                loadPlugin(p);
            }
        }
    }

    /**
     * Sorts the candidates by level, highest first, with a bubble sort that swaps only when the
     * left one is strictly lower, so equal levels keep their load order. For example, levels [1,
     * 3, 2] become [3, 2, 1] and the level-3 controller is chosen. Then the BuildConfig insert
     * interval is applied and the controller is told selection is complete.
     */
    public void selectAdControl() {
        Log.e(TAG, "选择广告控制 ");
        //先选择优先级高的
        for (int i = 0; i < adControlPlugins.size() - 1; i++) {
            for (int j = 0; j < adControlPlugins.size() - 1 - i; j++) {
                if (adControlPlugins.get(j).level() < adControlPlugins.get(j + 1).level()) {
                    IADControl temp = adControlPlugins.get(j);
                    adControlPlugins.set(j, adControlPlugins.get(j + 1));
                    adControlPlugins.set(j + 1, temp);
                }
            }
        }
        //默认广告控制
        if (adControlPlugins.size() == 0) {
            Log.e(TAG, "selectAdControl: 这里adControlPlugins size 不应该为0");
            adControlPlugin = new DefaultADControl();
            this.adControlPlugins.add(adControlPlugin);
            adControlPlugin.injectMgr(this);
            this.plugins.add(adControlPlugin);
        }

        //选择广告控制流程
        adControlPlugin = adControlPlugins.get(0);

        // BC_InsertAdInterval must be a String field holding a decimal integer, e.g. "30" becomes
        // 30. Without the field, the controller keeps its own interval.
        if (isExistFieldName("BC_InsertAdInterval")) {
            Log.e(TAG, "设置默认间隔" + getBuildConfig("BC_InsertAdInterval"));
            adControlPlugin.setInsertAdInterval(Integer.parseInt((String) getBuildConfig("BC_InsertAdInterval")));
            Log.e(TAG, "设置间隔 " + getBuildConfig("BC_InsertAdInterval"));
        } else {
            Log.e(TAG, "没有设置间隔");
        }

        adControlPlugin.selectAdControlComplete();
    }


    /**
     * Does nothing before a controller exists, e.g. before init or before selectAdControl has run.
     */
    public void setInsertAdsInterval(int interval) {
        if (adControlPlugin != null) {
            adControlPlugin.setInsertAdInterval(interval);
        }
    }

    /**
     * Whatever the selected controller returns from needShowSplashAd is passed back to the caller
     * unchanged.
     */
    public IAds haveSplashAd() {
        return this.adControlPlugin.needShowSplashAd();
    }

    /**
     * Checks the BuildConfig class's declared fields for an exact name match. It returns false
     * when the class cannot be loaded, instead of throwing.
     */
    public Boolean isExistFieldName(String fieldName) {
        if (this.buildConfigClass == null) {
            try {
                this.buildConfigClass = Class.forName(packageName + ".BuildConfig");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        Field[] fields = buildConfigClass.getDeclaredFields();
        boolean isExist = false;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(fieldName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Decides which list or field loadPlugin files a plugin under. Every plugin also goes into
     * plugins whatever its type.
     */
    public enum PluginType {
        SDK,
        TOOLS,
        AdControl,
        AD,
        PayOrder
    }

    public HashMap<String, IAds> getAdsPlugin() {
        return adsPlugin;
    }

    /**
     * Creates the class through its public no-argument constructor. Class-not-found, access and
     * instantiation failures are logged and return null, which loadPlugin treats as skip.
     */
    private IPlugin loadLibrary(String lib) {
        Log.e(TAG, "尝试加载 library : " + lib);
        try {
            return (IPlugin) Class.forName(lib).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "加载库失败" + lib);
        Log.e(TAG, "尝试加载 library 失败 : " + lib);
        return null;
    }

    /**
     * Each lifecycle method below forwards to every plugin in load order, including AdControl
     * plugins that were not selected.
     */
    public void onPause() {
        for (IPlugin plugin : this.plugins) {
            plugin.onPause();
        }
    }

    public void onResume() {
        for (IPlugin plugin : this.plugins) {
            plugin.onResume();
        }
    }

    public void onDestroy() {
        for (IPlugin plugin : this.plugins) {
            plugin.onDestroy();
        }
    }

    public void onStart() {
        for (IPlugin plugin : this.plugins) {
            plugin.onStart();
        }
    }

    public void onStop() {
        for (IPlugin plugin : this.plugins) {
            plugin.onStop();
        }
    }

    public void onNewIntent(Intent intent) {
        for (IPlugin plugin : this.plugins) {
            plugin.onNewIntent(intent);
        }
    }

    public void onRestart() {
        for (IPlugin plugin : this.plugins) {
            plugin.onRestart();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : this.plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The first plugin that returns true handles the press; later plugins are not asked, and false
     * means none handled it.
     */
    public boolean onBackPressed() {
        for (IPlugin plugin : this.plugins) {
            if (plugin.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for (IPlugin plugin : this.plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //更多游戏
    public void showMoreGame() {
        // Forwards only when the SDK reports support; otherwise the call does nothing.
        if (this.sdkPlugin.hasMoreGame()) {
            this.sdkPlugin.showMoreGame();
        }
    }

    public boolean hasMoreGame() {
        return this.sdkPlugin.hasMoreGame();
    }

    /**
     * Same guard as showMoreGame: the SDK is asked to jump only when hasJumpToUpdateGame is true.
     */
    public void jumpToUpdateGame() {
        if (this.sdkPlugin.hasJumpToUpdateGame()) {
            this.sdkPlugin.jumpToUpdateGame();
        }
    }

    public boolean hasJumpToUpdateGame() {
        return this.sdkPlugin.hasJumpToUpdateGame();
    }


    /**
     * Unlike onCreateActivity, this sends to every plugin, including AdControl plugins that were
     * not selected.
     */
    public void onCreateSplash(Activity activity) {
        for (IPlugin plugin : this.plugins) {
            Log.e(TAG, "CreateSplash : " + activity.getClass().getName());
            plugin.onCreateSplash(activity);
        }
    }
}
