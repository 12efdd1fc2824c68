/*
 * Picks which ad plugins to show from the map the manager returns. It keeps only entries that are
 * enabled, offer the ad kind and, for every kind but splash, have that ad loaded. Insert and
 * full-screen insert ads are also held back while shownInsertAds is above zero, or until the
 * cool-down set by onInsertAdShow ends. The manager is copied in postInjectMgr and the map is
 * fetched in onCreateApplication, so both must run before any need method.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DefaultADControl extends BaseADController {

    QuaneFenManager mgr;
    HashMap<String, IAds> ads;
    /**
     * Seconds between insert ads, as set by setInsertAdInterval; it is 0 until set.
     */
    private int interval;
    /**
     * Epoch milliseconds before which insert ads are held back; the starting value of 0 lets them
     * through at once.
     */
    private long lastTime = 0;

    @Override
    public void setInsertAdInterval(int second) {
        Log.e("SDK_MERGE_MGR","设置时间间隔" + second);
        this.interval = second;
    }

    @Override
    public ArrayList<IAds> needShowBannerAd() {
        ArrayList<IAds> arr = new ArrayList<IAds>();
        for (Map.Entry<String, IAds> entry : ads.entrySet()){
            IAds itr = entry.getValue();
            // A banner needs all three checks to pass; the list follows HashMap iteration order,
            // which is unspecified.
            if (itr.isEnabeld() && itr.hasBannerAd() && itr.isLoadedBannerAd()) arr.add(itr);
        }
        return arr;
    }

    @Override
    public ArrayList<IAds> needShowInsertAd() {
        // Returns null when insert ads are held back, and otherwise a list that may be empty, so
        // callers must handle both cases.
        if(shownInsertAds > 0) return null;
        if (System.currentTimeMillis() < lastTime) return null;
        ArrayList<IAds> arr = new ArrayList<IAds>();
        for (Map.Entry<String, IAds> entry : ads.entrySet()){
            IAds itr = entry.getValue();
            if (itr.isEnabeld() && itr.hasInertAd() && itr.isLoadedInertAd()) arr.add(itr);
        }
        return arr;
    }

    @Override
    public ArrayList<IAds> needShowInsertFullAd() {
        // Uses the same shownInsertAds and lastTime gate as needShowInsertAd, so one cool-down
        // covers both insert kinds.
        if(shownInsertAds > 0) return null;
        if (System.currentTimeMillis() < lastTime) return null;
        ArrayList<IAds> arr = new ArrayList<IAds>();
        for (Map.Entry<String, IAds> entry : ads.entrySet()){
            IAds itr = entry.getValue();
            if (itr.isEnabeld() && itr.hasInertFullAd() && itr.isLoadedInertFullAd()) arr.add(itr);
        }
        return arr;
    }

    @Override
    public IAds needShowSplashAd() {
        for (Map.Entry<String, IAds> entry : ads.entrySet()){
            IAds itr = entry.getValue();
            // Splash is chosen without a loaded check, and only the first match is returned; when
            // several plugins match, which one wins depends on HashMap order.
            if (itr.isEnabeld() && itr.hasSplashAd()) return itr;
        }
        return null;
    }

    @Override
    public boolean isLoadedVideoAd() {
        for (Map.Entry<String, IAds> entry : ads.entrySet()){
            IAds itr = entry.getValue();
            // Stops at the first enabled plugin with a loaded video and logs that plugin's name.
            if (itr.isEnabeld() && itr.hasVideoAd() && itr.isLoadedVideoAd()) {
                Log.d("SDK_MERGE_MGR","isLoadedVideoAd libName - VideoAd Loaded Done: " + itr.getName());
                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<IAds> needShowVideoAd() {
        ArrayList<IAds> arr = new ArrayList<IAds>();
        for (Map.Entry<String, IAds> entry : ads.entrySet()){
            IAds itr = entry.getValue();
            if (itr.isEnabeld() && itr.hasVideoAd() && itr.isLoadedVideoAd()) arr.add(itr);
        }
        return arr;
    }

    @Override
    public ArrayList<IAds> needShowInstreamAd() {
        ArrayList<IAds> arr = new ArrayList<IAds>();
        for (Map.Entry<String, IAds> entry : ads.entrySet()){
            IAds itr = entry.getValue();
            if (itr.isEnabeld() && itr.hasInstreamAd() && itr.isLoadedInstreamAd()) arr.add(itr);
        }
        return arr;
    }

    @Override
    public void onInsertAdShow() {
        // Only this method sets lastTime; with an interval of 30, any insert check made before now
        // plus 30000 ms returns null.
        lastTime = System.currentTimeMillis() + interval * 1000;
    }


    @Override
    public QuaneFenManager.PluginType getType() {
        return QuaneFenManager.PluginType.AdControl;
    }

    @Override
    public void postInjectMgr() {
        // Keeps the injected manager for onCreateApplication and getAds to use.
        mgr = quaneFenManager;
    }

    private HashMap<String, IAds> getAds() {
        // Fetches the map lazily if onCreateApplication has not filled it, and logs a warning when
        // it does.
        if (ads == null) {
            ads = mgr.getAdsPlugin();
            Log.w("SDK_MERGE_MGR", "onCreateApplication 未执行？？");
        }
        return ads;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreateApplication(Application application) {
        // Fills ads from the manager; the need methods read this field directly, so this must run
        // before them.
        ads = mgr.getAdsPlugin();
    }


    @Override
    public boolean isShowAdBtn() {
        return true;
    }

    @Override
    public int level() {
        // Fixed values: level is -1 and clickRate is 0.
        return -1;
    }

    @Override
    public int clickRate() { return 0;}
}
