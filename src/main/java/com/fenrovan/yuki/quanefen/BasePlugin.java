/*
 * Base for plugins. injectMgr stores the manager and reads the optional and required permission
 * lists from addNeedPMList and addMustPMList before calling postInjectMgr, so the lists are set
 * before subclass setup runs. A permission request stores the activity, code and callback in
 * fields, and onRequestPermissionsResult answers that one pending request and then clears them. An
 * optional 48-hour gate, keyed by a stored timestamp, limits repeated prompts. Error reports go to
 * a listener if one is set, and the lifecycle hooks are empty defaults.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fenrovan.yuki.util.SharedInfoService;

import java.util.ArrayList;

public abstract class BasePlugin implements IPlugin {

    protected QuaneFenManager quaneFenManager;

    @Override
    public void injectMgr(QuaneFenManager quaneFenManager) {
        this.quaneFenManager = quaneFenManager;
        collectPMList();
        postInjectMgr();
    }

    /**
     * Continues initialization at once; a plugin that must wait overrides this and calls
     * doInitNext later.
     */
    @Override public void onPolicyAgree(IInitNext iInitNext){ iInitNext.doInitNext(); }

    public abstract void postInjectMgr();

    protected ArrayList<String> mMustRequestPMSList;
    protected ArrayList<String> mNeedRequestPMSList;

    private void collectPMList() {
        mNeedRequestPMSList = addNeedPMList();
        mMustRequestPMSList = addMustPMList();
    }

    /**
     * Only the required list counts; a null or empty list means everything is granted.
     */
    protected boolean hasNecessaryPMSGranted(Activity activity) {
        if (mMustRequestPMSList == null) return true;
        for (String pms : mMustRequestPMSList) {
            if (activity.checkSelfPermission(pms) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first missing required permission. If shouldShowRequestPermissionRationale
     * returns false it throws ExceptionReject, otherwise it returns false.
     */
    protected boolean hasNecessaryPMSGrantedWithException(Activity activity) throws ExceptionReject {
        if (mMustRequestPMSList == null) return true;
        for (String pms : mMustRequestPMSList) {
            if (activity.checkSelfPermission(pms) != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(pms)) {
                    throw new ExceptionReject("reject");
                } else {
                    return false;
                }
            }
        }
        return true;
    }


    // 获取当前activity
    Activity currentActivty;
    // 权限请求code
    int currentCode = -1;
    // 权限请求回调
    IPMCallBack currentCallback;


    // callback
    @Override
    public void setReportErrorInfoCallback(IReportErrorInfoListener iReportErrorInfoListener) {
        this.iReportErrorInfoListener = iReportErrorInfoListener;
    }

    IReportErrorInfoListener iReportErrorInfoListener;

    // report
    @Override
    public void reportErrorInfo(String id, String info) {
        if (iReportErrorInfoListener != null)
            iReportErrorInfoListener.onError(id, info);
    }

    //region 权限管理
    /*** 无前置动作申请 */
    public void checkAndRequestPermissions(Activity act, int code, IPMCallBack callback) {
        checkAndRequestPermissionsIs48(act, code, callback, null);
    }

    /** 需要48小时判断的申请 */
    public void checkAndRequestPermissions48h(Activity act, int code, IPMCallBack callback, String time48Key) {
        checkAndRequestPermissionsIs48(act, code, callback, time48Key);
    }

    /**
     * 172800000 ms is 48 hours. With a stored time T, a call before T+48h is denied with "less
     * 48h" and no prompt, while a later call stores the current time and then asks. A missing key
     * reads 0, so the first call passes the gate.
     */
    private void checkAndRequestPermissionsIs48(Activity act, int code, IPMCallBack callback, String time48Key) {

        if (!hasNecessaryPMSGranted(act)) {
            if(time48Key != null && !time48Key.isEmpty()){
                long spTime = SharedInfoService.getInstance(act).getLong(time48Key, 0);
                long nowTime = System.currentTimeMillis();
                if ((spTime + 172800000) > nowTime ) {
                    Log.d("baseplugin", "不足48小时");
                    callback.PermissionDenied("less 48h");
                    return;
                }else{
                    SharedInfoService.getInstance(act).setLong(time48Key, nowTime);
                }
            }

            Log.d("baseplugin", "准备请求");
            ArrayList<String> allPermission = new ArrayList<>();
            // Reaching here means hasNecessaryPMSGranted found a missing entry, so the required
            // list is non-null. The prompt asks for required and optional permissions, including
            // any already granted.
            allPermission.addAll(mMustRequestPMSList);
            if(mNeedRequestPMSList!=null)
                allPermission.addAll(mNeedRequestPMSList);

            String[] permissions = new String[allPermission.size()];
            allPermission.toArray(permissions);
            // Only one pending request is tracked. A second call before the result overwrites
            // these fields, and the earlier callback is never answered.
            this.currentCode = code;
            this.currentCallback = callback;
            this.currentActivty = act;
            act.requestPermissions(permissions, code);
        } else {
            Log.d("baseplugin", "拥有权限");
            callback.onPermissionGrant();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("baseplugin", "onRequestPermissionsResult: " + (requestCode == currentCode));
        // 申请权限
        if (requestCode == currentCode) {
            try {
                Log.d("baseplugin", "correct");
                if (hasNecessaryPMSGrantedWithException(currentActivty)) {
                    currentCallback.onPermissionGrant();
                } else {
                    currentCallback.PermissionDenied("user denied");
                }
            } catch (ExceptionReject e) {
                currentCallback.PermissionDenied("user reject");
            }
            currentCode = -1;
            currentCallback = null;
            currentActivty = null;
        }
    }

    /**
     * Subclasses override these two to supply optional and required permissions; a null return
     * means none. They are read once, in injectMgr.
     */
    protected ArrayList<String> addNeedPMList() {
        return null;
    }

    protected ArrayList<String> addMustPMList() {
        return null;
    }
    //endregion


    //region[rgba(33,222,0,0.05)] 异常放行的的方法

    @Override
    public void attachBaseContext(Application application, Context base) {

    }

    /**
     * The lifecycle hooks from here down are empty defaults; isDone returns true and
     * externalActivity returns null unless overridden.
     */
    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreateInitActivity(Activity activity) {

    }

    @Override
    public void onInitSDKComplete() {

    }

    @Override
    public void onCreateSplash(Activity activity) {

    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public void onCreateActivity(Activity activity) {

    }
    @Override
    public void onStart(){

    }

    @Override
    public Class<?> externalActivity() {
        return null;
    }

    @Override
    public void onResume(){

    }

    @Override
    public void onPause(){

    }

    @Override
    public void onStop(){

    }

    @Override
    public void onDestroy(){

    }

    @Override
    public void onRestart(){

    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data){

    }

    @Override
    public void onNewIntent(Intent intent){

    }
    //endregion

}
