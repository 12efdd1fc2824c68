/*
 * Runs at startup as the task's root screen and hands control to the next screen once SDK plugins
 * are ready. onCreate tells each plugin about this screen, then task polls every 200 ms until
 * QuaneFenManager reports plugins done or the time limit passes. It then selects ad control and,
 * if the SDK plugin has a privacy policy, shows the privacy dialog; on agreement every plugin gets
 * onPolicyAgree, and init() runs after all of them call back. init() opens the activity set by
 * alwaysRunActivity, else the head of activityList, else the splash screen that matches the
 * orientation.
 */
package com.fenrovan.yuki.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenrovan.yuki.quanefen.IDefCallback;
import com.fenrovan.yuki.quanefen.IInitNext;
import com.fenrovan.yuki.quanefen.IPlugin;
import com.fenrovan.yuki.quanefen.QuaneFenManager;

import java.util.ArrayList;

public class InitActivity extends Activity
{
    private static final String TAG = "InitActivity";

    /**
     * Queue of screens to show before the splash; runNextActivity removes and starts the head, so
     * entries run once each, in insertion order.
     */
    public static ArrayList<Class<?>> activityList = new ArrayList<>();

    /**
     * Set only by alwaysRunActivity and never reset here; once true, init() starts className and
     * ignores activityList and the splash.
     */
    private static boolean alwaysRun = false;

    private static Class<?> className = null;


    // 运行alwaysActivity
    public static void alwaysRunActivity(Class<?> classname)
    {
        alwaysRun = true;
        className = classname;
    }

    private Handler handler = new Handler();
    int curTime = 0;
    /**
     * Time limit in milliseconds: curTime gains 200 per retry, so after 20 retries it reaches 4000
     * and the next run goes ahead even if plugins are not done.
     */
    static final int delayTime = 1000 * 4;
    private Runnable task = new Runnable()
    {
        @Override
        public void run()
        {
            Log.d(TAG, "run: task");
            //初始化是否完成
            if (QuaneFenManager.ins().checkPluginDone() || curTime >= delayTime)
            {
                Log.e("SDK_MERGE_MGR", "初始化插件完成");
                QuaneFenManager.ins().selectAdControl();

                Log.d(TAG, "hasPrivacyPolicy: " + QuaneFenManager.ins().getSdkPlugin().hasPrivacyPolicy());
                if (!QuaneFenManager.ins().getSdkPlugin().hasPrivacyPolicy()) { // 没有第三方隐私官网
                    onPolicyAgree();
                    return;
                }
                // 使用第三方隐私界面
                Log.d(TAG, "hasPrivacyPolicy: show");
                // isFirst is true, so a saved agreement skips the dialog and a first refusal ends
                // the process inside PrivacyPolicyActivity; onSuccess continues with plugin
                // initialization.
                PrivacyPolicyActivity.showProtocolDialogCallback(InitActivity.this, true, new IDefCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: ");
                        onPolicyAgree();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Log.d(TAG, "onFailure: " + errMsg);
                        finish();
                    }
                });
            }
            else
            {
                // curTime counts these 200 ms steps, not wall-clock time.
                handler.postDelayed(this, 200);
                curTime += 200;
                Log.d(TAG, "run: " + curTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 不是任务根Activity时直接关闭
        if (!this.isTaskRoot()) {
            // Finishing here keeps the startup sequence from running again when this screen is
            // launched into a task that already has screens.
            finish();
            return;
        }
        Log.d(TAG, "onCreate: ");

        // Plugins hear about this screen before polling starts, so their setup can run while task
        // waits.
        for (IPlugin plugin : QuaneFenManager.ins().getPlugins()) {
            plugin.onCreateInitActivity(this);
        }

        handler.post(task);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling for plugin init ends with the screen.
        handler.removeCallbacks(task);
    }

    int sdkCount = 0;
    private void onPolicyAgree() {
        // Counted down once per doInitNext; with three plugins it starts at 3 and the third
        // callback brings it to 0 and calls init(). It is set before the loop, so a plugin that
        // calls back at once still sees the full count.
        sdkCount = QuaneFenManager.ins().getPlugins().size();
        Log.d(TAG, "onPolicyAgree: sdkCount= " + sdkCount);
        for (IPlugin plugin : QuaneFenManager.ins().getPlugins()) {
            plugin.onPolicyAgree(new IInitNext() {
                @Override
                public void doInitNext() {
                    if (--sdkCount <= 0) {
                        init();
                    }
                    Log.d(TAG, "doInitNext: sdkCount= " + sdkCount);
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: requestCode=" + requestCode + " permissions.size=" + permissions.length);
        QuaneFenManager.ins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 初始化需要的内容
     */
    private void init()
    {
        Log.d(TAG, "init: ");
        if (alwaysRun) {
            Log.d(TAG, "run: alwaysRun");
            Intent intent = new Intent(this, className);
            // CLEAR_TOP removes any screens above the target if it is already in the task; this
            // screen then finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            this.finish();
        } else {
            runNextActivity(this);
        }
    }

    /**
     * 获取下一个要运行的Activity的名称 如果没有了 则进入启动界面
     */
    public static void runNextActivity(Activity curActivity)
    {
        if (activityList.size() != 0)
        {
            // Removing the head means the next call, from the screen started here, moves on to the
            // following entry.
            Class<?> cls = activityList.remove(0);
            Log.d(TAG, "runNextActivity: enter - " + cls);
            Intent intent = new Intent(curActivity, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            curActivity.startActivity(intent);
            curActivity.finish();
        }
        else
        {
            Log.d(TAG, "runNextActivity: enterSplash");
            enterSplash(curActivity);
        }
    }

    /**
     * 进入启动游戏界面
     */
    public static void enterSplash(Activity curActivity)
    {
        Class<?> splashActivity = null;
        // Any other value, including null, falls through to the portrait splash.
        if (QuaneFenManager.ins().getSplashOrientation() == QuaneFenManager.ScreenOrientation.LANDSCAPE)
        {
            splashActivity = LandSplashActivity.class;
        }
        else
        {
            splashActivity = PorSplashActivity.class;
        }

        Intent intent = new Intent(curActivity, splashActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        curActivity.startActivity(intent);
        curActivity.finish();
    }
}
