/*
 * Splash screen that shows a splash ad, if one is available, and then moves to the next screen.
 * onCreate registers with QuaneFenManager and starts at once when the SDK plugin auto-shows the
 * splash; otherwise it waits for launchGame. Ad close, ad failure or no ad all lead to
 * enterGameActivity, which routes onward through RunNextActvity and finishes. Lifecycle and
 * configuration events go to the current ad while one exists.
 */
package com.fenrovan.yuki.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.fenrovan.yuki.quanefen.IAdAllCallBackListener;
import com.fenrovan.yuki.quanefen.IAds;
import com.fenrovan.yuki.quanefen.QuaneFenManager;

public class SplashActivity extends Activity {
    /**
     * Set on every onCreate and never cleared here, so it refers to the latest instance created.
     */
    public static SplashActivity _ins;
    IAds currentAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _ins = this;
        super.onCreate(savedInstanceState);

        QuaneFenManager.ins().onCreateSplash(this);

        if (QuaneFenManager.ins().getSdkPlugin().autoShowSplashActivity()) {
            initSplash();
        }
    }

    public void launchGame() {
        initSplash();
    }

    private void initSplash() {
        Log.d("SDK_MERGE_MGR","进入splashActivity");
        // A null result means no splash ad, so the game is entered directly.
        currentAds = QuaneFenManager.ins().haveSplashAd();
        if (currentAds != null) {
            Log.d("SDK_MERGE_MGR", "initSplash: ");
            currentAds.showSplashAd(this, new IAdAllCallBackListener() {
                @Override
                public void onAdReady() {
                }

                @Override
                public void onAdClose() {
                    Log.d("SDK_MERGE_MGR", "广告关闭");
                    enterGameActivity();
                }

                @Override
                public void onAdFailed(String message) {
                    Log.d("SDK_MERGE_MGR", "开屏错误" + message);
                    enterGameActivity();
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdShow() {
                    Log.d("SDK_MERGE_MGR", "开屏展示");
                }

                @Override
                public void onVideoPlayComplete() {
                }
            });
        } else {
            Log.d("SDK_MERGE_MGR","没有开屏广告进入游戏");
            enterGameActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to QuaneFenManager.
        QuaneFenManager.ins().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Guard for enterGameActivity: close and failure both call it, so if an ad reports both, only
     * the first call moves on.
     */
    boolean executed = false;

    private void enterGameActivity() {
        if (this.executed) {
            Log.e("SDK_MERGE_MGR", "【插屏】已经执行过跳转场景了");
            return;
        }
        this.executed = true;
        Log.d("SDK_MERGE_MGR", "enterGameActivity: ");
        QuaneFenManager.ins().RunNextActvity(SplashActivity.this);

        SplashActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentAds stays null until initSplash finds an ad, so these forwards are skipped before
        // launchGame or when there is no ad.
        if (currentAds!=null){
            currentAds.onResumeSplash();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentAds!=null){
            currentAds.onPauseSplash();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (currentAds!=null){
            currentAds.onRestartSplash();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentAds!=null){
            currentAds.onStopSplash();
        }
    }

    public boolean isMultiWin() {
        // isInMultiWindowMode is an Activity method added in API level 24.
        if (isInMultiWindowMode()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentAds!=null){
            currentAds.onConfigurationChangedSplash(newConfig);
        }
    }

}
