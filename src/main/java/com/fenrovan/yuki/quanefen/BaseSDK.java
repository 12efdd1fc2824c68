/*
 * Supplies default behaviour for SDK plugins, so a subclass overrides only what its channel
 * supports. Most hooks either do nothing or report success at once. It keeps a monthly payment
 * total for each user in SharedInfoService, keyed by openId, and getPayAmountMonth zeroes that
 * total when the saved month number differs from the current one. It builds pay orders from the
 * user id, which falls back to openId when no userId is set. It shows the exit confirmation dialog
 * on the game activity's UI thread. The inherited quaneFenManager must be set before the
 * pay-amount methods run, because they read its gameActivity.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.fenrovan.yuki.util.AntiAddictionInfo;
import com.fenrovan.yuki.util.PayLimitInfo;
import com.fenrovan.yuki.util.PayOrderInfo;
import com.fenrovan.yuki.util.SharedInfoService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public abstract class BaseSDK extends BasePlugin implements ISDK {

    private static final String TAG = "BaseSDK";
    @Override
    public QuaneFenManager.PluginType getType() { return QuaneFenManager.PluginType.SDK;}

    /**
     * Stays null until a subclass sets it; while it is null, queryAntiAddictionInfo returns a new
     * default instead.
     */
    protected AntiAddictionInfo antiAddictionInfo;

    /**
     * PAY_MONTH_KEY holds one saved month shared by all users, while each amount key gets the
     * openId appended.
     */
    protected static final String PAY_MONTH_KEY = "_key_payMonth_";
    protected static final String PAY_AMOUNT_MONTH_KEY = "_key_payAmountMonth_";

    // Stored amount is reset when the current month differs from the saved month
    private long getPayAmountMonth(String amountKey){
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 (March gives 3); only this month
        // number is stored and compared.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int localMonth = SharedInfoService.getInstance(quaneFenManager.gameActivity).getInt(PAY_MONTH_KEY, -1);
        long payAmount = 0;
        if (month == localMonth) {
            payAmount = SharedInfoService.getInstance(quaneFenManager.gameActivity).getLong(amountKey, 0);
        }else{
            // On a new month, the saved month is updated and this user's amount is cleared before
            // any value is added, so the first payment of the month starts from zero.
            SharedInfoService.getInstance(quaneFenManager.gameActivity).setInt(PAY_MONTH_KEY, month);
            SharedInfoService.getInstance(quaneFenManager.gameActivity).setLong(amountKey, 0);
            payAmount = 0;
        }
        return payAmount;
    }

    @Override
    public void addPayAmountMonth(long value) {
        Log.d(TAG, "addPayAmount: " + value);

        // The amount is read through getPayAmountMonth, so a month change resets it first; in the
        // same month, a stored 600 plus a value of 300 saves 900.
        String amountKey = PAY_AMOUNT_MONTH_KEY + openId;
        long payAmount = getPayAmountMonth(amountKey);
        payAmount += value;
        SharedInfoService.getInstance(quaneFenManager.gameActivity).setLong(amountKey, payAmount);
    }

    @Override
    public void redPayAmountMonth(long value) {
        Log.d(TAG, "redPayAmount: " + value);
        String amountKey = PAY_AMOUNT_MONTH_KEY + openId;
        long payAmount = getPayAmountMonth(amountKey);
        payAmount -= value;
        // The total is clamped at zero: a stored 300 less 500 saves 0, not -200.
        if (payAmount < 0) payAmount = 0;
        SharedInfoService.getInstance(quaneFenManager.gameActivity).setLong(amountKey, payAmount);
    }

    @Override
    public long queryPayAmountMonth() {
        String amountKey = PAY_AMOUNT_MONTH_KEY + openId;
        // A plain query can still write storage, because getPayAmountMonth resets the amount when
        // the month has changed.
        long payAmount = getPayAmountMonth(amountKey);
        Log.d(TAG, "queryPayAmountMonth: " + payAmount);
        return payAmount;
    }

    @Override
    public void initSdk(IInitListener initListener) {
        // Does no real start-up work; it reports success synchronously so the caller can go on.
        if (initListener != null) initListener.onSuccess();
    }

    @Override
    public void registerAccountChangedListener(IAccountChangedListener accountChangedListener) {}

    @Override
    public void exitGame(final IExitInterface exitInterface) {
        // AlertDialog must be built and shown on the UI thread, so the work is posted through
        // runOnUiThread; the dialog uses the manager's gameActivity rather than a passed Activity.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(QuaneFenManager.ins().gameActivity)
                .setTitle(R.string.merge_exit_title)
                .setMessage(R.string.merge_exit_msg)
                .setPositiveButton(R.string.merge_exit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; the buttons then only close the dialog.
                        if (exitInterface != null) exitInterface.onExit();
                    }
                })
                .setNegativeButton(R.string.merge_exit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitInterface != null) exitInterface.onCancel();
                    }
                })
                .show();
            }
        };
        QuaneFenManager.ins().gameActivity.runOnUiThread(task);
    }

    @Override
    public boolean hasExit() { return true; }

    @Override
    public void showMoreGame() {}

    @Override
    public boolean hasMoreGame() { return false; }

    @Override
    public void signIn(ISignInListener signInListener) {}

    @Override
    public void silentSignIn(ISignInListener signInListener) {}

    @Override
    public void signOut(IDefCallback defCallback) {}

    @Override
    public boolean isSupportAntiAddiction() { return false; }

    @Override
    public void antiAddictionCheck(IDefCallback defCallback) {
        if (defCallback != null) defCallback.onSuccess();
    }

    @Override
    public void setAntiAddictionDurationLimit(IDurationLimitCallback durationLimitCallback) {}

    @Override
    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * openId keys the monthly pay amount and is the fallback value for getUserId.
     */
    private String openId;
    private String unionId;
    private String userId;
    protected int payType;

    public void setOpenId(String openId) { this.openId = openId; }
    protected void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public void setUserId(String userId) { this.userId = userId; }

    @Override
    public String getUserId() {
        // Prefers userId and falls back to openId when userId is null or empty; if both are unset,
        // it logs an error and still returns the null or empty value, which createPayOrder checks.
        String id = userId;
        if (userId == null || userId.isEmpty()){
            id = openId;
        }
        if (id == null || id.isEmpty()) {
            Log.e(TAG, "getUserId: 参数不能为nil 请先检查setUserId是否设置.");
        }
        return id;
    }

    @Override
    public String getOpenId() {
        return openId;
    }

    @Override
    public String getUnionId() {
        return unionId;
    }

    @Override
    public void showPrivacyPolicy(Activity activity) {

    }

    @Override
    public boolean hasPrivacyPolicy() {
        return false;
    }

    @Override
    public String getChannelName() {
        return "默认";
    }

    @Override
    public boolean isSupportQueryMissOrder() {
        return false;
    }

    @Override
    public void queryOwnedPurchases(IQueryOwnedPurchasesListener queryOwnedPurchasesListener) {
        // Reports an empty list at once on the caller's thread, so no owned purchase is ever
        // returned.
        queryOwnedPurchasesListener.onSuccess(new ArrayList<>());
    }

    @Override
    public void consumeOwnedPurchase(String cpOrderId, String iapData, IConsumeOwnedPurchaseListener consumeOwnedPurchaseListener) {
        // Reports success with a null ProductInfo and consumes nothing.
        consumeOwnedPurchaseListener.onSuccess(null);
    }

    @Override
    public void cancelAuthorization(IDefCallback defCallback) {

    }

    @Override
    public boolean isQueryProductInfoFromSdkServer() {
        return false;
    }

    @Override
    public void queryProductInfo(List<String> productIDs, IQueryProductListener queryProductListener) {

    }

    @Override
    public void checkPayLimit(long payCount, ICheckPayLimitCallback checkPayLimitCallback) {
        // Always allows the payment: onSuccess gets a PayLimitInfo built with true and two fixed
        // text strings, whatever payCount is.
        if (checkPayLimitCallback != null) checkPayLimitCallback.onSuccess(new PayLimitInfo
                (
                true, "提示", "支持支付"
        ));
    }

    @Override
    public PayOrderInfo createPayOrder(String productId, String productName, float price) {
        String userID = getUserId();
        // With no user id, no order is built and null is returned, so callers must check the
        // result.
        if (userID == null || userID.isEmpty()) {
            Log.e(TAG, "createPayOrder 创建失败： user_id 不能为nil");
            return null;
        }

        // The timestamp both names the order and seeds the Random, so the four-digit suffix
        // depends only on the millisecond: two orders for the same product in the same millisecond
        // get the same id.
        long timestamp = System.currentTimeMillis();
        // The order id is productId, the millisecond timestamp and a number from 1000 to 9999, for
        // example "gem_60_123456789_4821".
        String orderID = productId + "_" + timestamp + "_" + ((new Random(timestamp)).nextInt(9000) + 1000);
        // The same timestamp goes into both the order id and the PayOrderInfo.
        return new PayOrderInfo(getOpenId(), userID, orderID, productId, productName, 0, price, timestamp);
    }

    @Override
    public String[] externalPlugin() {
        return null;
    }

    @Override
    public boolean autoShowSplashActivity() {return true;}

    @Override
    public boolean onBackPressed() { return false; }

    @Override
    public void jumpToUpdateGame() {
        Log.d(TAG, "jumpToUpdateGame: -.-");
    }

    @Override
    public boolean hasJumpToUpdateGame() {
        return false;
    }

    @Override
    public void setNotificationCenter(boolean state, IDefCallback defCallback) {

    }

    @Override
    public String getExtraArgsJson() {
        return null;
    }


    @Override
    public AntiAddictionInfo queryAntiAddictionInfo() {
        // While the field is null, a new AntiAddictionInfo is created on every call and is not
        // stored.
        Log.d(TAG, "queryAntiAddictionInfo: " + (antiAddictionInfo != null));
        if (antiAddictionInfo != null) {
            return antiAddictionInfo;
        }
        return new AntiAddictionInfo();
    }
}
