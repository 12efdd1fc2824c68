/*
 * Contract for the controller that decides which ad plugins to show and when. The need methods
 * return candidate IAds, onInsertAdShow and onInsertAdClose track insert ads, and
 * setInsertAdInterval spaces them out.
 */
package com.fenrovan.yuki.quanefen;

import java.util.ArrayList;

public interface IADControl extends IPlugin {

    void beginAds();
    void endAds();
    // 是否是黑名单
    boolean isBlack();
    boolean isAbroad();
    boolean isAutoInsert();

    boolean showBannerAd(int btnLevel);
    ArrayList<IAds> needShowBannerAd();
    boolean isShowBtnInsert();
    /**
     * In DefaultADControl, null means insert ads are held back, while an empty list means none is
     * ready.
     */
    ArrayList<IAds> needShowInsertAd();
    ArrayList<IAds> needShowInsertFullAd();
    int showInsertClickCount();

    IAds needShowSplashAd();
    void onInsertAdShow();
    void onInsertAdClose();

    boolean isLoadedVideoAd();
    ArrayList<IAds> needShowVideoAd();
    ArrayList<IAds> needShowInstreamAd();
    void selectNextAdName(String str);
    void selectAdControlComplete();
    boolean hdieBannerAd();
    void setInsertAdInterval(int second);

    boolean hasExternalValue();
    int getExternalValue();

    boolean isShowAdBtn();

    void setAutoInsertActive(boolean active);

    int level();
    int autoInsertCur();
    int autoInsertMax();

    boolean insertClickRate(String adName);

    int clickRate();
}
