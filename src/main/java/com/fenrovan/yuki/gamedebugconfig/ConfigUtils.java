/*
 * Keeps the debug configuration for the process and answers flag queries from it. One shared
 * instance owns a GameDebugConfig, which reads and writes a JSON file under external storage.
 * Loading fills nowConfig from that file, or through loadConfigFromHelper from another app's
 * activity result, and falls back to a default Config. isDebugMode and isTestStuck report false
 * until something is loaded. Each setter changes nowConfig in place and writes the whole config
 * back to the file. Further helpers end the process, show an invisible toast, and switch ad
 * libraries into debug or test mode through reflection, so those libraries are not needed at
 * compile time.
 */
package com.fenrovan.yuki.gamedebugconfig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class ConfigUtils {
    /**
     * Fixes the file location for this instance and performs every read and write of it.
     */
    GameDebugConfig gameDebugConfig;
    /**
     * Holds the current settings. It is null until a load runs, is replaced by a successful load,
     * and is changed in place by the setters.
     */
    Config nowConfig;
    // 单例对象
    private static ConfigUtils _instance;
    /**
     * Creates the shared instance on the first call. Later calls return that same instance and
     * ignore their path and file arguments.
     */
    public static ConfigUtils getInstance(String path,String file){
        if(_instance == null){
            _instance = new ConfigUtils(path,file);
        }
        return _instance;
    }
    /**
     * Builds an instance that is not stored as the shared one. The path is relative to external
     * storage, so "mergeelf" and "config.json" point at <external storage>/mergeelf/config.json.
     */
    public ConfigUtils(String path,String file){
        gameDebugConfig = new GameDebugConfig(path,file);
    }

    /**
     * 获取默认的 mergeElf Config
     */
    public static ConfigUtils getMergeConfig(){
        // Because of the singleton, these names take effect only if this is the first getInstance
        // call. Otherwise the earlier instance comes back.
        return ConfigUtils.getInstance("mergeelf","config.json");
    }

    /**
     * Kills the current process by its own pid. System.exit runs only if the kill call returns.
     */
    public static void makeCrash(){
        // 杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * Shows a short toast at the bottom right with a transparent background and transparent text,
     * so nothing visible appears. Any exception while building or styling it is logged, and then
     * no toast is shown.
     */
    public static void FixForBlueStacks(Activity instance){
        try{
            Toast toast = Toast.makeText(instance,"0",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.RIGHT| Gravity.BOTTOM,0,0);
            View view = toast.getView();
            view.setBackgroundColor(Color.TRANSPARENT);
            TextView msgView = view.findViewById(android.R.id.message);
            //设置字体颜色为透明
            msgView.setTextColor(Color.TRANSPARENT);
            toast.show();
        }catch (Exception e){
            Log.e("fenrovan",e.getMessage());
        }
    }


    /**
     * A read error is logged and leaves nowConfig at its earlier value. A missing or empty file
     * makes readCfg return null. A default Config is created only when nowConfig is still null, so
     * after a normal return nowConfig is not null.
     */
    public void loadConfig(){

        try{
            nowConfig = gameDebugConfig.readCfg();
            Log.e("fenrovan", "加载配置文件成功");
        }catch (IOException e){
            Log.e("fenrovan", "读取配置文件错误");
            e.printStackTrace();
        }

        if(nowConfig == null){
            Log.e("fenrovan", "使用默认配置文件");
            nowConfig = new Config();
        }
    }

    /**
     * Follows the same steps as loadConfig and adds a toast for each outcome. A read error with
     * nothing loaded before shows both the error toast and the default toast.
     */
    public void loadConfigWithActivity(Activity activity){

        try{
            nowConfig = gameDebugConfig.readCfg();
            Log.e("fenrovan", "加载配置文件成功");
            Toast.makeText(activity, "成功加载配置文件", Toast.LENGTH_SHORT).show();
        }catch (IOException e){
            Log.e("fenrovan", "读取配置文件错误");
            e.printStackTrace();
            Toast.makeText(activity, "读取配置未见失败"+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

        if(nowConfig == null){
            Log.e("fenrovan", "使用默认配置文件");
            nowConfig = new Config();

            // 加载默认配置
            Toast.makeText(activity, "加载默认配置文件", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 通过 GameHelper 加载配置，如果没有可用的 GameHelper 则使用默认配置
     */
    public void loadConfigFromHelper(Activity activity, IActivityHost activityHost,ICallback callback){
        // The launch is tried only when the helper activity is installed and exported. In that
        // branch the result arrives later through the ConfigInfo callback, so nowConfig is
        // unchanged when this method returns.
        if(CheckHelperSupport(activity)){
            // The system resolves this action and URI through intent filters. The relative config
            // path goes along as the "path" extra.
            Intent intent = new Intent("com.fenrovan.game.mergeelfactivity", Uri.parse("fenrovan://mergeelf"));
            intent.putExtra("path", "mergeelf/config.json");
            // 添加返回数据处理
            ConfigInfo info = new ConfigInfo();
            // On success with non-empty JSON, the helper's text replaces nowConfig. Otherwise any
            // earlier config is kept, and a default is made only if none exists. The caller then
            // gets the raw success flag, so false means an earlier or default config is in use.
            info.SetCallback(new ICallback() {
                @Override
                public void OnResult(boolean success) {
                    if(success){
                        String jsonStr = info.GetJsonString();
                        if(!jsonStr.isEmpty()){
                            nowConfig = gameDebugConfig.createJson(jsonStr);
                        }
                    }

                    if(nowConfig == null){
                        Log.e("fenrovan", "使用默认配置文件");
                        nowConfig = new Config();
                    }
                    if(callback != null){
                        callback.OnResult(success);
                    }
                }
            });
            // Registration happens before the launch. The same info.ID() value is the request code
            // passed to startActivityForResult.
            activityHost.Regist(info);
            // A failed launch is only logged. In that case the callback is not called and
            // nowConfig stays as it was.
            try{
                activity.startActivityForResult(intent, info.ID());
            }catch (Exception e){
                Log.e("fenrovan", e.getMessage());
            }
        }else{
            // Without the helper, a default is created only if nothing was loaded yet, and the
            // callback gets false only in that case.
            if(nowConfig == null){
                Log.e("fenrovan", "使用默认配置文件");
                nowConfig = new Config();
                if(callback != null){
                    callback.OnResult(false);
                }
            }
        }
    }


    /**
     * Resolves an explicit component in another package. It returns true only if the component
     * exists and is exported, because another app can start only an exported activity.
     */
    public boolean CheckHelperSupport(Context activity){
        ComponentName componentName = new ComponentName("com.fenrovan.GameHelper", "com.fenrovan.yuki.forgamedebug.MergeelfActivity");
        Intent mIntent = new Intent();
        mIntent.setComponent(componentName);
        ActivityInfo ri = mIntent.resolveActivityInfo(activity.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null && ri.exported) {
            return true;
        }else{
            return false;
        }

    }

    /**
     * Returns the shared instance at once. When the helper is used, nowConfig is filled later
     * inside the result callback, so read flags only after that callback fires.
     */
    public static ConfigUtils getMergeConfigFromHelper(Activity activity, IActivityHost activityHost,ICallback callback){
        ConfigUtils utils =  ConfigUtils.getMergeConfig();
        utils.loadConfigFromHelper(activity,activityHost,callback);
        return utils;
    }

    /**
     * Reports false until a config has been loaded.
     */
    public boolean isDebugMode(){
        if(nowConfig == null){
            return false;
        }
        return nowConfig.isDebug;
    }

    public boolean isTestStuck()
    {
        if (nowConfig == null)
        {
            return false;
        }
        return nowConfig.testStuck;
    }

    /**
     * Does nothing when no config is loaded. If saving fails, the new flag stays in memory and the
     * failure is only logged.
     */
    public void setDebugMode(boolean debugMode){
        Log.d("mergeelf","设置debug"+debugMode);
        if(nowConfig != null){
            nowConfig.isDebug = debugMode;
            try{
                gameDebugConfig.saveCfg(nowConfig);
            }catch (IOException e){
                Log.e("fenrovan","存储失败:"+e.getMessage());
                e.printStackTrace();
            }

        }

    }

    /**
     * Unlike setDebugMode, this logs an error when no config is loaded. Otherwise it saves and
     * logs failures in the same way.
     */
    public void setStuck(boolean stuck)
    {
        Log.d("mergeelf", "设置stuck" + stuck);
        if (nowConfig == null)
        {
            Log.e("fenrovan", "配置文件初始化失败");
            return;
        }
        nowConfig.testStuck = stuck;
        try{
            gameDebugConfig.saveCfg(nowConfig);
        }catch (IOException e){
            Log.e("fenrovan","存储失败:"+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Sets a boolean field named by propertyName on nowConfig's runtime class. setAccessible lets
     * private fields be written. getDeclaredField sees only fields declared on that class, not
     * inherited ones. The whole config is saved after the change. A missing name prints a stack
     * trace and saves nothing.
     */
    public void SetConfigField(String propertyName, boolean value)
    {
        try
        {
            Field field = nowConfig.getClass().getDeclaredField(propertyName);
            field.setAccessible(true);
            field.set(nowConfig, value);
            Log.e("fenrovan", "设置key:" + propertyName + " value " + value);
            gameDebugConfig.saveCfg(nowConfig);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }catch (IllegalAccessException | IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean GetConfigField(String propertyName)
    {
        try
        {
            // Reads without setAccessible, so a non-public field raises IllegalAccessException. In
            // that case, and for a missing name, the method returns false.
            Field field = nowConfig.getClass().getDeclaredField(propertyName);
            return (boolean)field.get(nowConfig);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Class.forName also initializes the class when it is found. A true result means this class's
     * loader can load it.
     */
    public boolean HasClass(String className)
    {
        try
        {
            Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
        return true;
    }


    /**
     * 启动 facebook audience network debug 调试
     */
    public void EnableFBDebug() {
        // Reflection keeps the ad library optional: without the class this method does nothing.
        // Both methods are static, hence the null receiver. Test devices are cleared before the
        // debug build flag is turned on.
        if(HasClass("com.facebook.ads.AdSettings")){
            try {
                Class<?> adSettingsClass = Class.forName("com.facebook.ads.AdSettings");
                Method clearTestDevices = adSettingsClass.getMethod("clearTestDevices");
                clearTestDevices.invoke(null);
                Method setDebugBuild = adSettingsClass.getMethod("setDebugBuild",boolean.class);
                setDebugBuild.invoke(null,true);
                Log.d("ConfigUtils", "启用Facebook debug 模式");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 启动 facebook audience network test 模式
     */
    public void EnableFBTest() {
        // Uses the same optional lookup and turns on the static test mode flag.
        if(HasClass("com.facebook.ads.AdSettings")){
            try {
                Class<?> adSettingsClass = Class.forName("com.facebook.ads.AdSettings");
                Method setTestMode = adSettingsClass.getMethod("setTestMode",boolean.class);
                setTestMode.invoke(null,true);
                Log.d("ConfigUtils", "EnableFBTest: 启用Facebook 测试模式");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 使用 applovin test 广告
     */
    public void EnableAppLovinTest(){
        Log.d("Unity","尝试启用 applovin test 测试效果");
        final String appLovinClzName = "com.applovin.sdk.AppLovinSdk";
        // Through reflection, gets the SDK instance for the current Unity activity, fetches its
        // settings object and sets a one-element test advertising id list on it. Each reflection
        // failure is only logged.
        if(HasClass(appLovinClzName)){
            try {
                Class<?> appLovinClz = Class.forName(appLovinClzName);
                Method getInstance = appLovinClz.getMethod("getInstance", Context.class);
                Object appLovinInstance = getInstance.invoke(null, UnityPlayer.currentActivity);

                Method getSettings = appLovinClz.getMethod("getSettings");
                Object settings = getSettings.invoke(appLovinInstance);

                // AppLovinSdkSettings
                Class<?> settingsClz = Class.forName("com.applovin.sdk.AppLovinSdkSettings");
                Method setTestDeviceAdvertisingIds = settingsClz.getMethod("setTestDeviceAdvertisingIds", List.class);
                setTestDeviceAdvertisingIds.invoke(settings, Arrays.asList("YOUR_TEST_DEVICE_ADVERTISING_ID"));

                Log.d("ConfigUtils", "EnableAppLovinTest: 启用 AppLovinSdk 测试模式");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
