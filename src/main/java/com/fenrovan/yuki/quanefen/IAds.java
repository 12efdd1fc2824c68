/*
 * Contract for one ad-network plugin, grouped by ad kind: banner, full-screen insert, insert,
 * splash, rewarded video and instream. Each kind has a has check and an isLoaded check, and most
 * kinds have a show call that reports through IAdAllCallBackListener.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Activity;
import android.content.res.Configuration;

public interface IAds extends IPlugin {
    void setAdIndex(int index);
    void setEnabeld(boolean enable);
    /**
     * DefaultADControl skips any plugin for which isEnabeld returns false.
     */
    boolean isEnabeld();
    boolean isDeputy();

    boolean hasBannerAd();
    boolean isLoadedBannerAd();
    void showBannerAd(int align);
    void removeBannerAd();

    boolean hasInertFullAd();
    boolean isLoadedInertFullAd();
    void showInsertFullAd(Activity activity, IAdAllCallBackListener adall);

    boolean hasInertAd();
    boolean isLoadedInertAd();
    void showInsertAd(Activity activity, IAdAllCallBackListener callback);

    /**
     * DefaultADControl picks a splash plugin on hasSplashAd alone, without calling
     * isLoadedSplashAd.
     */
    boolean hasSplashAd();
    boolean isLoadedSplashAd();
    void showSplashAd(Activity activity, IAdAllCallBackListener adall);
    void onPauseSplash();
    void onResumeSplash();
    void onRestartSplash();
    void onStopSplash();
    void onConfigurationChangedSplash(Configuration newConfig);

    boolean needPreloadVideo();
    boolean videoHasLoaded();
    boolean hasVideoAd();
    boolean isLoadedVideoAd();
    void preloadVideo();
    void showVideoAd(Activity activity, IAdAllCallBackListener callback);
    void registVideoAdsState(IRewardAdsChanged state);

    boolean hasInstreamAd();
    boolean isLoadedInstreamAd();
    void showInstreamAd(Activity activity, IAdAllCallBackListener callback);

    void setPersonalRecommend(boolean isPersonal, IPersonalRecommendListener listener);
    /**
     * DefaultADControl logs this name when it finds a loaded video ad.
     */
    String getName();
}
