/*
 * Default ad-control plugin that reports the AdControl type and counts interstitials in progress.
 * It answers every other control query with a fixed value, so subclasses override only what
 * differs.
 */
package com.fenrovan.yuki.quanefen;

import android.util.Log;

public abstract class BaseADController extends BasePlugin implements IADControl{
    @Override
    public QuaneFenManager.PluginType getType() {
        return QuaneFenManager.PluginType.AdControl;
    }

    /**
     * Raised by beginAds and lowered by endAds with no bounds check, so the two must be called in
     * pairs; an extra endAds leaves the count negative.
     */
    protected int shownInsertAds = 0;
    @Override public void beginAds(){
        shownInsertAds++;
        Log.d("SDK_MERGE_MGR", "插屏次数增加->"+shownInsertAds);
    }
    @Override public void endAds(){
        shownInsertAds--;
        Log.d("SDK_MERGE_MGR", "插屏次数减少->"+shownInsertAds);
    }

    @Override public boolean isAbroad(){ return false; }
    @Override public boolean isAutoInsert(){ return false; }
    @Override public int autoInsertMax(){ return 0; }
    @Override public int autoInsertCur(){ return 0; }
    @Override public boolean isBlack(){ return false; }
    @Override public boolean hdieBannerAd(){ return false; }
    @Override public int level(){ return 0; }
    @Override public boolean showBannerAd(int position){ return false; }
    /**
     * Unlike the false and zero defaults around them, both button checks default to true, and
     * showInsertClickCount returns 21 rather than 0.
     */
    @Override public boolean isShowBtnInsert(){ return true; }
    @Override public boolean isShowAdBtn(){ return true; }
    @Override public boolean onBackPressed() { return false; }
    @Override public void selectAdControlComplete(){}
    @Override public int clickRate(){ return 0; }
    @Override public boolean insertClickRate(String adname){ return false; }
    @Override public int showInsertClickCount(){ return 21; }
    @Override public void onInsertAdClose(){}
    @Override public void selectNextAdName(String adname){}

    @Override public void setAutoInsertActive(boolean active){}
    @Override public boolean hasExternalValue() { return false; }
    @Override public int getExternalValue() { return 0; }
}
