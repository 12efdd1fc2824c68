/*
 * Shows the user-agreement and privacy dialog and reports the choice through an IDefCallback.
 * showProtocolDialogCallback stores isFirst and the callback in static fields, then either routes
 * through QuaneFenManager.RunNextActvity (first show) or starts the SDK plugin's externalActivity
 * directly. onCreate reads those fields. On a first show, a saved agreement skips the dialog and
 * reports success, agreeing saves true, and refusing saves false and ends the process. onDestroy
 * clears the callback.
 */
package com.fenrovan.yuki.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenrovan.yuki.privacypolicy.PrivacyPolicyDialog;
import com.fenrovan.yuki.privacypolicy.listener.DefaultPrivacyPolicyListener;
import com.fenrovan.yuki.quanefen.IDefCallback;
import com.fenrovan.yuki.quanefen.R;
import com.fenrovan.yuki.quanefen.QuaneFenManager;
import com.fenrovan.yuki.util.SharedInfoService;

public class PrivacyPolicyActivity extends Activity {
    static final String FIRST_PROTOCOL = "FIRST_PROTOCOL";
    static final String TAG = "PrivacyPolicyTAG";

    /**
     * Static so the instance started by intent sees what showProtocolDialogCallback set; each new
     * call overwrites both fields.
     */
    private static IDefCallback callback;
    private static boolean isFirst;

    /**
     * 显示协议窗口, 第一次显示时走 QuaneFenManager.RunNextActvity() 方法跳转
     * @param isFirst true,第一次显示， 据此保存用户拒绝或同意状态
     */
    public static void showProtocolDialogCallback(Activity context, boolean isFirst, IDefCallback _callback) {
        Log.d(TAG, "showProtocolDialogCallback: _isFirst-"+isFirst);

        PrivacyPolicyActivity.isFirst = isFirst;
        callback = _callback;

        if (isFirst) {
            // The first show does not start this screen directly but goes through the manager's
            // next-screen routing.
            QuaneFenManager.ins().RunNextActvity(context);
        } else {
            Intent intent = new Intent(context, QuaneFenManager.ins().getSdkPlugin().externalActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: isFirst= " + isFirst);
        if (!isFirst) { // 不是第一次弹是就说明只能再次展示
            showProtocol();
            return;
        }

        // 如果已同意则直接返回，否则展示
        boolean isAgree = SharedInfoService.getInstance(this).getPrivacyAgreed();
        Log.d(TAG, "onCreate: isAgree= " + isAgree);
        if (!isAgree) {
            // Dialog results arrive in okCallback or cancelCallback through the listener below.
            showProtocol();
        } else {
            if (callback != null) callback.onSuccess();
            finish();
        }
    }

    private void showProtocol(){
        Log.d(TAG, "showProtocol: ");
        PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(this);
        builder.setTitle(getString(R.string.protocol_title))
                .setMessage(getString(R.string.protocol_content))
                .setPolicySpan("《用户协议》", "《隐私政策》")
                .setPolicyUrl(getString(R.string.protocol_ysxy_url),getString(R.string.protocol_yszc_url))
                .setAffirmText(getString(R.string.protocol_ok_merge))
                .setCancelText(getString(R.string.protocol_cancel_merge))
                .setListener(new DefaultPrivacyPolicyListener(this) {
                    @Override
                    public void onPolicyAgree() {
                        Log.d(TAG, "onPolicyAgree: ");
                        okCallback();
                    }

                    @Override
                    public void onPolicyCancel() {
                        Log.d(TAG, "onPolicyCancel: ");
                        cancelCallback();
                    }
                }).show();
    }

    public void okCallback()
    {
        Log.d(TAG, "okCallback");
        // Only a first show saves agreement; later re-shows leave the stored choice unchanged.
        if (isFirst) SharedInfoService.getInstance(this).setPrivacyAgreed(true);

        if (callback != null) callback.onSuccess();
        finish();
    }

    public void cancelCallback()
    {
        Log.d(TAG, "cancelCallback");

        // The caller is told before the process ends, so InitActivity's onFailure runs first.
        if (callback != null) callback.onFailure("-1");

        if (isFirst) {
            SharedInfoService.getInstance(this).setPrivacyAgreed(false);
            // On a first refusal the process is killed, so the finish below is only reached for
            // later re-shows.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Clearing the static keeps a finished caller's callback from firing through a later
        // instance.
        callback = null;
        super.onDestroy();
    }
}
