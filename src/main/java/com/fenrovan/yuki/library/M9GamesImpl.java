/*
 * Adapts the UCGameSdk to the BaseSDK plugin contract. Calls such as initSdk, signIn, signOut, pay
 * and exitGame store the caller's listener in a field and then invoke the SDK on the UI thread.
 * The SDK reports results later through the annotated methods of sdkEventReceiver, which read
 * those same fields and forward to them on the UI thread. onCreateActivity must run first, since
 * it sets gameActivity and registers the receiver, and postInjectMgr must run before initSdk or
 * pay so GAME_ID and PAY_NOTIFY_URL are loaded. onDestroy unregisters the receiver.
 */
package com.fenrovan.yuki.library;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.fenrovan.yuki.activity.LandPrivacyPolicyActivity;
import com.fenrovan.yuki.activity.PorPrivacyPolicyActivity;
import com.fenrovan.yuki.activity.PrivacyPolicyActivity;
import com.fenrovan.yuki.quanefen.BaseSDK;
import com.fenrovan.yuki.quanefen.IAccountChangedListener;
import com.fenrovan.yuki.quanefen.IDefCallback;
import com.fenrovan.yuki.quanefen.IExitInterface;
import com.fenrovan.yuki.quanefen.IInitListener;
import com.fenrovan.yuki.quanefen.IPayListener;
import com.fenrovan.yuki.quanefen.ISignInListener;
import com.fenrovan.yuki.quanefen.QuaneFenManager;
import com.fenrovan.yuki.util.AuthAccountInfo;
import com.fenrovan.yuki.util.PayCompleteInfo;
import com.fenrovan.yuki.util.PayOrderInfo;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class M9GamesImpl extends BaseSDK {
    private static final String TAG = "library_9games";

    /**
     * Set in onCreateActivity; every SDK call and every event handler dereferences it, so all of
     * them require onCreateActivity to have run first.
     */
    private Activity gameActivity;
    /**
     * Each listener field is overwritten by the latest call to the matching method; the event
     * handlers read whichever listener is current when the event arrives, and all of them
     * null-check before forwarding.
     */
    private ISignInListener iSignInListener;
    private IInitListener iInitListener;
    private IExitInterface iExitInterface;
    private IAccountChangedListener iAccountChangedListener;
    private IDefCallback iSignOutListener;
    private IPayListener iPayListener;

    /**
     * Order passed to the most recent pay call; the payment event handlers read its cpOrderId,
     * productId, productName and price to build their callbacks.
     */
    private PayOrderInfo payOrderInfo;

    /**
     * Parsed from build config in postInjectMgr and handed to the SDK as the game id in initSdk.
     */
    private int GAME_ID;
    /**
     * Notify URL from build config; pay sends it to the SDK only when it is non-empty.
     */
    private String PAY_NOTIFY_URL;

    //SDK的事件监听
    SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {
        //初始化成功事件
        @Subscribe(event = 1)
        private void onInitSuccess() {
            // Each handler re-posts its work to the UI thread, so listeners run there whatever
            // thread the SDK delivers the event on.
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "initSDK: Success");
                    if (iInitListener != null)
                        iInitListener.onSuccess();
                }
            });

        }

        //初始化失败事件
        @Subscribe(event = 2)
        private void onInitFailed(final String msg) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "initSDK: Fail -> " + msg);
                    // The SDK's message is only logged; the listener gets a fixed code 0, unlike
                    // the -1 that initSdk reports when the SDK throws.
                    if (iInitListener != null)
                        iInitListener.onFailure(0);
                }
            });
        }

        //登录成功事件
        @Subscribe(event = 4)
        private void onLoginSuccess(final String sid) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLoginSuccess: token= " + sid);
                    // The single session id from the SDK fills idToken, uid and openId alike, and
                    // is also passed to setOpenId on the base class.
                    AuthAccountInfo info = new AuthAccountInfo();
                    info.idToken = sid;
                    info.uid = sid;
                    info.openId = sid;
                    setOpenId(sid);
                    if (iSignInListener != null)
                        iSignInListener.onSuccess(info);
                }
            });
        }

        //登录失败事件
        @Subscribe(event = 5)
        private void onLoginFailed(final String desc) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLoginFailed: " + desc);
                    if (iSignInListener != null)
                        iSignInListener.onFailure(desc.isEmpty() ? "-1" : desc);
                }
            });
        }

        //切换账号事件
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(final String old_sid) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onAccountSwitchRequest: " + old_sid);
                    // The old session id is only logged; the account listener just hears
                    // onAccountLogout.
                    if (iAccountChangedListener != null)
                        iAccountChangedListener.onAccountLogout();
                }
            });
        }

        //登出成功事件
        @Subscribe(event = 13)
        private void onLogoutSuccess() {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLogoutSuccess: ");
                    if (iSignOutListener != null)
                        iSignOutListener.onSuccess();
                }
            });
        }

        //登出失败事件
        @Subscribe(event = 14)
        private void onLogoutFailed(final String desc) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLogoutFailed: ");
                    if (iSignOutListener != null)
                        iSignOutListener.onFailure(desc.isEmpty() ? "-1" : desc);
                }
            });
        }

        //支付成功事件
        @Subscribe(event = 7)
        private void onPaySuccess(final Bundle data) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onCreateOrderSuccess: " + String.valueOf(data));
                    //得到官方SDK返回的详情
                    String info = data.getString("response");
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        Log.d(TAG, "onCreateOrderSuccess response: " + jsonObject.toString());
                        String orderState = jsonObject.getString("ORDER_STATUS");
                        Log.d(TAG, "onCreateOrderSuccess orderState: " + jsonObject.getString("ORDER_STATUS"));
                        switch (orderState) {
                            // Status "00": the completion info combines the recorded order with
                            // the SDK's ATTACH_INFO and TRADE_ID, and onPayComplete fires before
                            // onPaySuccess.
                            case "00":
                                //充值成功提示
                                PayCompleteInfo payInfo = new PayCompleteInfo();
                                payInfo.orderId = payOrderInfo.cpOrderId;
                                payInfo.productId = payOrderInfo.productId;
                                payInfo.productName = payOrderInfo.productName;
                                // The float price is converted to hundredths, so a price of 6.0
                                // gives 600; the currency is fixed to CNY below.
                                payInfo.price = (long) (payOrderInfo.price * 100);
                                payInfo.purchaseTime = System.currentTimeMillis();
                                payInfo.devPayload = jsonObject.getString("ATTACH_INFO");
                                payInfo.payOrderId = jsonObject.getString("TRADE_ID");
                                payInfo.currency = "CNY";
                                // The result written back into the SDK's bundle is "00" here and
                                // "01" for both the failure and the cancel cases.
                                data.putString("result", "00");
                                if (iPayListener != null) {
                                    iPayListener.onPayComplete(payInfo.productId, payInfo);
                                    iPayListener.onPaySuccess(payInfo.productId);
                                }
                                break;
                            case "01":
                                //充值失败提示
                                data.putString("result", "01");
                                if (iPayListener != null) {
                                    iPayListener.onPayFailure(payOrderInfo.productId, "01");
                                }
                                break;
                            // Status "99" is reported as a cancel, not a failure; any other status
                            // matches no case, so no pay callback fires at all.
                            case "99":
                                //充值取消提示
                                data.putString("result", "01");
                                if (iPayListener != null) {
                                    iPayListener.onPayCancel(payOrderInfo.productId);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (iPayListener != null) {
                            iPayListener.onPayFailure(payOrderInfo.productId, "json err-> " + info);
                        }
                    }
                }
            });
        }

        //支付取消事件
        @Subscribe(event = 8)
        private void onPayUserExit(final String data) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onPayUserExit: " + data);
                    // Leaving the SDK's payment screen maps to onPayCancel for the product of the
                    // last recorded order.
                    if (iPayListener != null) {
                        iPayListener.onPayCancel(payOrderInfo.productId);
                    }
                }
            });
        }


        //退出成功事件
        @Subscribe(event = 15)
        private void onExit(final String desc) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onExit: " + desc);
                    // onExit is called only once the SDK confirms the exit; a cancelled exit
                    // dialog reaches onCancel in the next handler instead.
                    if (iExitInterface != null) {
                        iExitInterface.onExit();
                    }
                }
            });
        }

        //退出取消事件
        @Subscribe(event = 16)
        private void onExitCanceled(final String desc) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onExitCanceled: " + desc);
                    if (iExitInterface != null) {
                        iExitInterface.onCancel();
                    }
                }
            });
        }
    };

    @Override
    public String getChannelName() {
        return "m9games";
    }

    private String getAppName() {
        // Resolves the app label through the package manager for the pay request; any failure
        // during lookup falls back to a fixed hard-coded label.
        String appName = "";
        try {
            ApplicationInfo applicationInfo = gameActivity.getPackageManager().getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Concatenating with "" turns the CharSequence label into a String.
            appName = applicationInfo.loadLabel(gameActivity.getPackageManager()) + "";
            Log.d(TAG, "getAppName: 获取App名称= " + appName);
        } catch (Exception e) {
            e.printStackTrace();
            appName = "萌翻天消消乐";
        }
        return appName;
    }

    @Override
    public void postInjectMgr() {
        // The game id is stored as a string in build config and parsed here; a non-numeric value
        // throws NumberFormatException out of postInjectMgr.
        GAME_ID = Integer.parseInt((String) quaneFenManager.getBuildConfig("YUKI_BC_9GAMES_GAME_ID"));
        PAY_NOTIFY_URL = (String) quaneFenManager.getBuildConfig("YUKI_BC_9GAMES_PAY_NOTIFY_URL");
    }

    @Override
    public void onCreateActivity(Activity gameActivity) {
        super.onCreateActivity(gameActivity);
        // Stored before the receiver is registered, so events arriving afterwards have an activity
        // to post to.
        this.gameActivity = gameActivity;

        //注册SDK回调事件
        UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver);
    }

    @Override
    public void initSdk(IInitListener iInitListener) {
        Log.d(TAG, "initSdk: ");
        // Stored before the SDK call because the outcome arrives later through the init events of
        // sdkEventReceiver.
        this.iInitListener = iInitListener;

        //在主线程中调用
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //调用初始化接口
                    ParamInfo gameParamInfo = new ParamInfo();
                    gameParamInfo.setGameId(GAME_ID);
                    // Maps the manager's orientation: LANDSCAPE stays landscape and every other
                    // value becomes portrait.
                    gameParamInfo.setOrientation(quaneFenManager.getOrientation() == QuaneFenManager.ScreenOrientation.LANDSCAPE ?
                            UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);

                    SDKParams sdkParams = new SDKParams();
                    sdkParams.put("gameParams", gameParamInfo);
                    sdkParams.put("game_had_request_permission", false);
                    UCGameSdk.defaultSdk().initSdk(gameActivity, sdkParams);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                    // Only AliLackActivityException is caught and reported as -1 here; success and
                    // ordinary failure come back through the init events.
                    if (iInitListener != null)
                        iInitListener.onFailure(-1);
                }
            }
        });
    }

    /**
     * Shared by signIn and silentSignIn, so both open the same SDK login; the result arrives
     * through the login events, while an exception thrown by the call is reported with its text.
     */
    private void login(ISignInListener iSignInListener) {
        Log.d(TAG, "login: ");
        this.iSignInListener = iSignInListener;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(gameActivity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iSignInListener != null)
                        iSignInListener.onFailure(e.toString());
                }
            }
        });
    }

    @Override
    public void signIn(ISignInListener iSignInListener) {
        Log.d(TAG, "signIn: ");
        login(iSignInListener);
    }


    @Override
    public void silentSignIn(ISignInListener iSignInListener) {
        Log.d(TAG, "silentSignIn: ");
        login(iSignInListener);
    }

    @Override
    public void signOut(IDefCallback iSignOutListener) {
        Log.d(TAG, "signOut: ");
        // As with login, only a thrown exception is reported here; the outcome otherwise comes
        // through the logout events.
        this.iSignOutListener = iSignOutListener;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().logout(gameActivity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iSignOutListener != null)
                        iSignOutListener.onFailure(e.toString());
                }
            }
        });
    }

    @Override
    public void registerAccountChangedListener(IAccountChangedListener iAccountChangedListener) {
        Log.d(TAG, "registerAccountChangedListener: ");
        // Only stored; the account switch event handler is what calls it.
        this.iAccountChangedListener = iAccountChangedListener;
    }

    @Override
    public PayOrderInfo createPayOrder(String goodId, String itemName, float price) {
        Log.d(TAG, "createPayOrder: ");
        // Returns null instead of an order when no user id is available, so callers must check the
        // result before paying.
        if (getUserId() == null || getUserId().isEmpty()) {
            Log.e(TAG, "createPayOrder: 获取userId失败,无法创建订单");
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        Random random = new Random(currentTimeMillis);
        // The id joins the current millis and a four-digit number from 1000 to 9999, e.g. millis
        // 1234567890123 and 4821 give "1234567890123_4821"; the Random is seeded with those same
        // millis.
        int randomEnd4number = random.nextInt(9000) + 1000;
        String cpOrderId = String.valueOf(currentTimeMillis) + "_" + randomEnd4number;
        // getOpenId and getUserId are captured into the order at the moment it is created.
        return new PayOrderInfo(getOpenId(), getUserId(), cpOrderId, goodId, itemName, 0, price, currentTimeMillis);
    }

    @Override
    public void pay(final PayOrderInfo payInfo, String currency, String extraData, IPayListener iPayListener) {
        Log.d(TAG, "pay: " + payInfo);
        // Stored so the payment events can map the SDK's status back to this order and listener; a
        // second pay call replaces both.
        this.payOrderInfo = payInfo;
        this.iPayListener = iPayListener;
        final SDKParams sdkParams = new SDKParams();
        sdkParams.put("app_name", getAppName());//游戏接入的应用名称
        sdkParams.put("product_name", payInfo.productName);//商品名称
        // The amount is sent as String.valueOf of the float, so 6.0f becomes "6.0".
        sdkParams.put("order_amount", String.valueOf(payInfo.price));//商品价格
        if (!PAY_NOTIFY_URL.isEmpty()) {
            sdkParams.put("notify_url", PAY_NOTIFY_URL);//服务器的callback url
        }
        sdkParams.put("cp_order_id", payInfo.cpOrderId);//订单号
        // Joins the user id and extraData with "#", e.g. "u42#abc"; on status "00" the SDK's
        // ATTACH_INFO is copied into devPayload.
        sdkParams.put("attach_info", getUserId() + "#" + extraData);//透传参数
        // The params are built on the calling thread; only the SDK call itself is posted to the UI
        // thread.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().pay(gameActivity, sdkParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "pay failed - Exception: " + e.toString());
                    if (iPayListener != null)
                        iPayListener.onPayFailure(payInfo.productId, "-1");
                }
            }
        });
    }

    @Override
    public void exitGame(IExitInterface iExitInterface) {
        Log.d(TAG, "exitGame: ");
        this.iExitInterface = iExitInterface;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(gameActivity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown during exit is reported as a cancel, so the listener
                    // hears onCancel rather than onExit.
                    if (iExitInterface != null)
                        iExitInterface.onCancel();
                }
            }
        });
    }

    @Override
    public Class<?> externalActivity() {
        // Chooses the privacy-policy activity that matches the configured orientation: landscape,
        // or portrait for every other value.
        if (quaneFenManager.getOrientation() == QuaneFenManager.ScreenOrientation.LANDSCAPE) {
            return LandPrivacyPolicyActivity.class;
        } else {
            return PorPrivacyPolicyActivity.class;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateActivity so it stops getting SDK events.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
    }

    @Override
    public void showPrivacyPolicy(Activity activity) {
        PrivacyPolicyActivity.showProtocolDialogCallback(activity, false, null);
    }

    @Override
    public boolean hasPrivacyPolicy() {
        return true;
    }
}
