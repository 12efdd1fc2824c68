/*
 * Adapts the NGAdSdk rewarded-video SDK to the BaseADS plugin contract. Lifecycle hooks capture
 * the Application and activities, onPolicyAgree initializes and then starts the SDK, and a reward
 * ad is loaded ahead of time and shown on request. Build config supplies the app and placement ids
 * in postInjectMgr, which must run before initSDK or _preloadVideo read them. Three fields hold
 * shared state: ngRewardVideoAd is the single loaded ad, preloadingVideo guards against
 * overlapping loads, and iRewardListener is the last listener given to showVideoAd, which also
 * receives load results. Interstitial and splash ads are reported as unavailable.
 */
package com.fenrovan.yuki.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;
import cn.sirius.nga.config.NGCustomController;

import com.fenrovan.yuki.quanefen.BaseADS;
import com.fenrovan.yuki.quanefen.IAdAllCallBackListener;
import com.fenrovan.yuki.quanefen.IDefCallback;
import com.fenrovan.yuki.quanefen.IInitNext;
import com.fenrovan.yuki.quanefen.IPersonalRecommendListener;
import com.fenrovan.yuki.quanefen.QuaneFenManager;
import com.fenrovan.yuki.util.SharedInfoService;

public class M9GamesAdsImpl extends BaseADS {
    public static final String TAG = "library_9games_ads";
    private static final String REPORT_TAG = "ADS_9GAMES";
    /**
     * Null until postInjectMgr runs; initSDK passes APP_ID to the SDK and _preloadVideo passes
     * REWARD_ID as the placement code.
     */
    String APP_ID;
    String REWARD_ID;
    /**
     * Set at the start of preloadVideo and cleared by a load callback or an init failure; while it
     * is set, preloadVideo returns at once, so this class starts only one load at a time.
     */
    boolean preloadingVideo = false;
    /**
     * The one ad ready to show; null means none is held, which showVideoAd and isLoadedVideoAd use
     * to decide whether to start a load.
     */
    private NGRewardVideoAd ngRewardVideoAd;
    private Application gameApplication;
    private Activity gameActivity;
    /**
     * initActivity is used only for SDK init, gameActivity for loading and showing ads, and
     * gameApplication for preferences and the Android ID.
     */
    private Activity initActivity;
    /**
     * Replaced on every showVideoAd call, and also told the outcome of later preloads, so load
     * results always go to the most recent caller.
     */
    private IAdAllCallBackListener iRewardListener;

    @Override
    public String getName() {
        return "m9gamesads";
    }

    @Override
    public void postInjectMgr() {
        APP_ID = (String) quaneFenManager.getBuildConfig("YUKI_BC_9GAMES_ADS_APP_ID");
        REWARD_ID = (String) quaneFenManager.getBuildConfig("YUKI_BC_9GAMES_ADS_REWARD_ID");
    }

    @Override
    public void onCreateApplication(Application application) {
        super.onCreateApplication(application);
        gameApplication = application;
    }

    @Override
    public void onCreateInitActivity(Activity activity) {
        super.onCreateInitActivity(activity);
        initActivity = activity;
    }

    @Override
    public void onCreateActivity(Activity activity) {
        super.onCreateActivity(activity);
        gameActivity = activity;
    }

    @Override
    public void setPersonalRecommend(boolean isUsePersonalized, IPersonalRecommendListener pListener) {
        Log.d(TAG, "setPersonalRecommend: " + isUsePersonalized);
        // Stored under the same key initSDK reads, so the choice only affects the next SDK init;
        // the listener continues activation either way.
        SharedInfoService.getInstance(gameApplication).setBoolean("__m9games_support_personalized_ad", isUsePersonalized);
        if (pListener != null) pListener.onNextActivation();
    }

    public static String getAndroidID(Context ctx) {
        String androidID = null;
        try {
            androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Returns null both when the system has no value and when it equals this fixed string,
            // so callers get either a usable id or null; after an exception the value assigned
            // before it is returned.
            if (androidID == null || androidID.equals("9774d56d682e549c")) return null;
            return androidID;
        } catch (Exception e) {
            Log.e(TAG, "getAndroidID ERROR: \t" + e);
        }
        return androidID;
    }

    private void initSDK(IDefCallback callback) {
        // Read once per init and captured by the controller below, so a later setPersonalRecommend
        // does not change what this SDK instance reports. Defaults to true if never set.
        boolean supportPAd = SharedInfoService.getInstance(gameApplication).getBoolean("__m9games_support_personalized_ad", true);
        // Init and start run in two steps: start is called only from init's success path, and
        // callback.onSuccess fires only after start succeeds. Either failure calls onFailure and
        // reports the error under REPORT_TAG.
        NGAdSdk.init(initActivity,
                new NGAdConfig.Builder()
                        .setAppId(APP_ID)
                        .setAllowShowNotify(true)
                        .setDebug(quaneFenManager.isChannelDebug())
                        .setCustomController(new NGCustomController() {
                            @Override
                            public String getAndroidId() {
                                // Queried each time the SDK asks, rather than cached.
                                return getAndroidID(gameApplication);
                            }

                            @Override
                            public boolean isProgrammaticRecommend() {
                                return supportPAd;
                            }
                        }).build(),
                new NGAdSdk.Callback() {
                    @Override
                    public void success() {
                        Log.d(TAG, "initSdk init success: ");
                        NGAdSdk.start(new NGAdSdk.Callback() {
                            @Override
                            public void success() {
                                Log.d(TAG, "initSdk start success: " + NGAdSdk.isSdkReady());
                                if (callback != null) callback.onSuccess();
                            }

                            @Override
                            public void fail(int i, String s) {
                                String errStr = "initSdk start fail: [" + i + "] " + s;
                                Log.d(TAG, errStr);
                                if (callback != null) callback.onFailure(errStr);
                                reportErrorInfo(REPORT_TAG, "广告初始化失败：" + errStr);
                            }
                        });
                    }

                    @Override
                    public void fail(int i, String s) {
                        String errStr = "initSdk init fail: [" + i + "] " + s;
                        Log.d(TAG, errStr);
                        if (callback != null) callback.onFailure(errStr);
                        reportErrorInfo(REPORT_TAG, "广告初始化失败：" + errStr);
                    }
                });
    }

    @Override
    public void onPolicyAgree(final IInitNext iInitNext) {
        Log.d(TAG, "onPolicyAgree: ");
        // Both outcomes call doInitNext, so a failed init does not block app startup; preloadVideo
        // retries init later if the SDK is not ready.
        initSDK(new IDefCallback() {
            @Override
            public void onSuccess() {
                iInitNext.doInitNext();
            }

            @Override
            public void onFailure(String errorStr) {
                iInitNext.doInitNext();
            }
        });
    }

    /**
     * 预缓存广告
     */
    private void _preloadVideo() {
        // A LANDSCAPE manager orientation maps to ORIENTATION_LANDSCAPE; any other value loads a
        // portrait ad.
        NGAdSdk.getAdManager().createAdNative(gameActivity)
                .loadRewardVideoAd(new AdPlacement.Builder()
                                .setCodeId(REWARD_ID)
                                .setOrientation(quaneFenManager.getOrientation() == QuaneFenManager.ScreenOrientation.LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT)
                                .build(),
                        new NGAdBase.RewardVideoAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                // Prefixes the code, so code 5 with message "x" becomes "[5]x".
                                message = "[" + code + "]" + message;
                                Log.e(TAG, "reward load fail: " + message);
                                // Clearing both the ad and the flag lets the next preloadVideo
                                // start a fresh load.
                                ngRewardVideoAd = null;
                                preloadingVideo = false;
                                if (iRewardListener != null) {
                                    iRewardListener.onAdFailed(message);
                                }
                            }

                            @Override
                            public void onRewardVideoAdLoad(NGRewardVideoAd ad) {
                                Log.i(TAG, "reward load success");
                                preloadingVideo = false;
                                ngRewardVideoAd = ad;
                                if (iRewardListener != null) {
                                    iRewardListener.onAdReady();
                                }
                            }

                            @Override
                            public void onRewardVideoCached(NGRewardVideoAd ad) {
                                Log.i(TAG, "reward cached success 2");
                                preloadingVideo = false;
                                ngRewardVideoAd = ad;
                                if (iRewardListener != null) {
                                    iRewardListener.onAdReady();
                                }
                            }
                        });
    }

    @Override
    public void preloadVideo() {
        if (preloadingVideo) return;
        preloadingVideo = true;
        Log.d(TAG, "showVideoAd preloadVideo");
        // If the SDK is not ready, initSDK is re-run and the load starts only on its success; a
        // failure clears the flag so a later call can retry.
        if (NGAdSdk.isSdkReady()) {
            _preloadVideo();
        } else {
            Log.w(TAG, "initSDK: 尝试重新init");
            initSDK(new IDefCallback() {
                @Override
                public void onSuccess() {
                    Log.w(TAG, "initSDK: onSuccess");
                    _preloadVideo();
                }

                @Override
                public void onFailure(String errorInfo) {
                    preloadingVideo = false;
                }
            });
            // Sent whenever the SDK was not ready, without waiting for the re-init result, so a
            // failure can be reported even when the load later succeeds.
            if (iRewardListener != null) {
                iRewardListener.onAdFailed("[-4]初始化sdk失败");
            }
        }
    }

    @Override
    public void showVideoAd(Activity mainActivity, final IAdAllCallBackListener listener) {
        Log.d(TAG, "showVideoAd: ");
        // Stored before any branch, so results of a preload started below reach this listener.
        iRewardListener = listener;
        if (ngRewardVideoAd == null) {
            Log.e(TAG, "showVideoAd: err 是否自动缓存中= " + preloadingVideo);
            if (!preloadingVideo) {
                Log.e(TAG, "showVideoAd: 执行预加载");
                preloadVideo();
            }
            // preloadingVideo is read after preloadVideo has set it, so this normally reports
            // [-2]; [-1] appears only if the flag was cleared again before this line runs.
            if (iRewardListener != null)
                iRewardListener.onAdFailed(preloadingVideo ? "[-2]视频加载未完成" : "[-1]等待加载视频");
            return;
        }
        //mediationManager!=null表示存在可用广告,否则不请求
        //mediationManager.isReady()广告准备就绪进行播放,否则不请求
        if (ngRewardVideoAd.getMediationManager() != null && ngRewardVideoAd.getMediationManager().isReady()) {
            ngRewardVideoAd.setRewardAdInteractionListener(new NGRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d(TAG, "onAdShow: ");
                    if (iRewardListener != null) iRewardListener.onAdShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(TAG, "onAdVideoBarClick: ");
                    if (iRewardListener != null) iRewardListener.onAdClick();
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "onAdClose: ");
                    // A shown ad is spent, so none is held until the next one loads.
                    ngRewardVideoAd = null;
                    if (iRewardListener != null) iRewardListener.onAdClose();
                    // Starts loading the next ad right after closing, so the next showVideoAd is
                    // likely to find one.
                    preloadVideo();
                }

                @Override
                public void onVideoComplete() {

                    Log.d(TAG, "onVideoComplete: ");
                    //可以在此回调处理播放视频结束后的逻辑
                }

                @Override
                public void onVideoError() {
                    Log.e(TAG, "onVideoError: ");
                    if (iRewardListener != null) iRewardListener.onAdFailed("VideoError");
                    // The ad is not cleared on playback error; a new load (unless one is running)
                    // replaces it when it finishes.
                    preloadVideo();
                }

                @Override
                public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle rewardBundle) {
                    Log.d(TAG, "onRewardArrived: rewardVerify- " + rewardVerify);
                    // The reward goes to the listener only when the SDK verifies it;
                    // onVideoComplete and onSkippedVideo notify nothing.
                    if (iRewardListener != null && rewardVerify) iRewardListener.onVideoPlayComplete();
                }

                @Override
                public void onSkippedVideo() {
                    Log.d(TAG, "onSkippedVideo: ");
                }
            });
            // Shown on gameActivity from onCreateActivity, not on the mainActivity argument.
            ngRewardVideoAd.showRewardVideoAd(gameActivity);
        } else {
            if (iRewardListener != null) {
                iRewardListener.onAdFailed("[-3]视频还未准备好,请稍后再试");
            }
            if (!preloadingVideo) preloadVideo();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the mediation resources of the ad still held, if any.
        if (ngRewardVideoAd != null && ngRewardVideoAd.getMediationManager() != null)
            ngRewardVideoAd.getMediationManager().destroy();
    }

    @Override
    public boolean isLoadedVideoAd() {
        if (ngRewardVideoAd != null) {
            return true;
        } else {
            // Querying has a side effect: when no ad is held, it starts a load, and the guard in
            // preloadVideo drops repeat calls.
            preloadVideo();
        }
        return false;
    }

    @Override
    public boolean hasVideoAd() {
        // True whenever a reward placement id is configured, regardless of whether an ad is
        // loaded.
        return !REWARD_ID.isEmpty();
    }

    @Override
    public boolean hasInertAd() {
        // Interstitial and splash ads are not offered, and their show methods do nothing.
        return false;
    }

    @Override
    public void showInsertAd(Activity mainActivity, IAdAllCallBackListener iInsertListener) {

    }

    @Override
    public boolean hasSplashAd() {
        return false;
    }

    @Override
    public void showSplashAd(Activity mainActivity, IAdAllCallBackListener iSplashListener) {

    }

}
