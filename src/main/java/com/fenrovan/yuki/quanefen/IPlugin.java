/*
 * Contract that every plugin type implements. It covers the plugin's PluginType, injection of the
 * manager, forwarding of Activity lifecycle and result callbacks, start-up hooks, and error
 * reporting to an outer listener.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface IPlugin {
    QuaneFenManager.PluginType getType();
    void injectMgr(QuaneFenManager mgr);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);// 权限选择后回调
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onPolicyAgree(IInitNext callback);
    void onInitSDKComplete();
    /**
     * BaseSDK, DefaultADControl and DefaultPayOrder all return false here.
     */
    boolean onBackPressed();
    void onCreateApplication(Application application); // 首先初始化app
    void onCreateInitActivity(Activity activity); // 次初始化activity
    void onCreateActivity(Activity activity); // 级别较低的activity
    void onCreateSplash(Activity activity);
    void attachBaseContext(Application application, Context context);

    void reportErrorInfo(String errNo, String errInfo);
    void setReportErrorInfoCallback(IReportErrorInfoListener callback); // plugin 回调有问题时上报给外层
    /**
     * isDone and externalActivity are the last two members; both are left to implementations.
     */
    boolean isDone();
    Class<?> externalActivity();
}
