/*
 * This is the channel plugin contract. It covers a running monthly pay total, init and exit,
 * sign-in and sign-out, anti-addiction, the player's ids, the privacy policy, queries for missed
 * orders, product info, a pay limit check and payment. Payment takes two calls: createPayOrder
 * builds a PayOrderInfo from the product and price, and pay then takes that order along with the
 * order and goods texts. Several boolean queries sit next to an action of the same topic, such as
 * hasExit and exitGame.
 */
package com.fenrovan.yuki.quanefen;

import android.app.Activity;

import com.fenrovan.yuki.util.AntiAddictionInfo;
import com.fenrovan.yuki.util.PayOrderInfo;

import java.util.List;

/**
 * Channel SDK plugin: sign-in, payment, anti-addiction and the channel's own screens.
 */
public interface ISDK extends IPlugin {
    /**
     * These three work on a long monthly amount: add raises it, red lowers it and query reads it.
     */
    void addPayAmountMonth(long value);
    void redPayAmountMonth(long value);
    long queryPayAmountMonth();

    void initSdk(IInitListener initListener);
    void registerAccountChangedListener(IAccountChangedListener accountChangedListener);
    void exitGame(IExitInterface exitInterface);
    boolean hasExit();
    void showMoreGame();
    boolean hasMoreGame();

    void signIn(ISignInListener signInListener);
    void silentSignIn(ISignInListener signInListener);
    void signOut(IDefCallback defCallback);
    void cancelAuthorization(IDefCallback defCallback);

    boolean isSupportAntiAddiction();
    void antiAddictionCheck(IDefCallback defCallback);
    void setAntiAddictionDurationLimit(IDurationLimitCallback durationLimitCallback);
    AntiAddictionInfo queryAntiAddictionInfo();

    void setPayType(int payType);
    void setUserId(String userId);
    String getUserId();
    String getOpenId();
    String getUnionId();

    void showPrivacyPolicy(Activity activity);
    boolean hasPrivacyPolicy();
    String getChannelName();

    boolean isSupportQueryMissOrder();
    void queryOwnedPurchases(IQueryOwnedPurchasesListener queryOwnedPurchasesListener);
    void consumeOwnedPurchase(String cpOrderId, String iapData, IConsumeOwnedPurchaseListener consumeOwnedPurchaseListener);

    boolean isQueryProductInfoFromSdkServer();
    void queryProductInfo(List<String> productIDs, IQueryProductListener queryProductListener);

    void checkPayLimit(long payCount, ICheckPayLimitCallback checkPayLimitCallback);
    /**
     * The price is passed as a float, matching PayOrderInfo.price, and the returned order is the
     * one handed to pay.
     */
    PayOrderInfo createPayOrder(String productId, String productName, float price);
    void pay(PayOrderInfo payOrderInfo, String orderInfo, String goodsDesc, IPayListener payListener);

    String[] externalPlugin();
    boolean autoShowSplashActivity();
    void jumpToUpdateGame();
    boolean hasJumpToUpdateGame();
    void setNotificationCenter(boolean state, IDefCallback defCallback);
    String getExtraArgsJson();
}
