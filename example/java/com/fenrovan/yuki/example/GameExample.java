/*
 * One game session is played on Robolectric. launch() builds the launcher activity, follows each
 * activity it starts and agrees to the privacy dialog on the way to the game activity. play() then
 * makes one SDK call at a time on that activity. Every listener that ends a call goes through
 * answered(), which sets the shared done flag. await() pumps the main looper until that flag is
 * set or 15 seconds pass, then clears it, so the calls run strictly one after another. The order
 * server is started first and is stopped in a finally block.
 */
package com.fenrovan.yuki.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenrovan.yuki.activity.InitActivityLan;
import com.fenrovan.yuki.quanefen.IAdAllCallBackListener;
import com.fenrovan.yuki.quanefen.IExitInterface;
import com.fenrovan.yuki.quanefen.IInitListener;
import com.fenrovan.yuki.quanefen.IPayListener;
import com.fenrovan.yuki.quanefen.IQueryOwnedPurchasesListener;
import com.fenrovan.yuki.quanefen.ISignInListener;
import com.fenrovan.yuki.quanefen.QuaneFenManager;
import com.fenrovan.yuki.util.AuthAccountInfo;
import com.fenrovan.yuki.util.PayCompleteInfo;
import com.fenrovan.yuki.util.PayLimitInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import orderserver.OrderServer;

/**
 * Runs the app as a phone and a game would: Android starts the Application and the launcher
 * activity, the player agrees and waits out the health notice, then the game's scripts call the
 * SDK. Each callback is printed. Robolectric stands in for the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
public class GameExample {
    /**
     * This is set by whichever callback ends the current SDK call and cleared by await(), so each
     * call starts its wait with false.
     */
    private final AtomicBoolean done = new AtomicBoolean();

    private static void say(String line) {
        System.out.println("[game] " + line);
    }

    /** Runs the main thread until the current call has answered. */
    private void await() throws InterruptedException {
        // Callbacks posted to the main thread only run when the paused Robolectric looper is
        // idled, so the loop idles it on each pass. The 20 ms sleep gives background threads time
        // to post their work.
        long end = System.currentTimeMillis() + 15000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout only prints a note and the session goes on. Clearing the flag afterwards keeps
        // a late answer from ending the next call's wait.
        if (!done.get()) say("  (no answer)");
        done.set(false);
    }

    private void answered(String line) {
        say("  " + line);
        done.set(true);
    }

    /** Starts the activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws Exception {
        // This polls until the activity has started another one. getNextStartedActivity hands back
        // each started intent once, so calling follow twice on the same activity yields two
        // different activities.
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        // The intent only names the class, so it is loaded by name; the cast is the one the
        // SuppressWarnings covers.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        say("activity started: " + cls.getSimpleName());
        // setup() drives the new activity through create, start and resume, which is what lets it
        // start the next activity in turn.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void playOneSession() throws Exception {
        // The server runs for the whole session, and the finally block stops it even when launch
        // or play throws.
        OrderServer orderServer = new OrderServer(OrderServer.configuredPort()).start();
        say("order server stand-in on 127.0.0.1:" + orderServer.port());
        try {
            launch();
            play();
        } finally {
            orderServer.stop();
        }
    }

    private void launch() throws Exception {
        Activity init = Robolectric.buildActivity(InitActivityLan.class).setup().get();
        say("activity started: " + init.getClass().getSimpleName());
        // The first activity the launcher starts is followed but not kept. After that, the privacy
        // dialog is the latest AlertDialog.
        follow(init);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        say("privacy dialog: " + shadowOf(dialog).getTitle() + " -> agree");
        // Clicking the positive button runs the agree path, after which the launcher starts the
        // splash screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity splash = follow(init);
        // The chain is splash, then notice, then the game activity, and each activity is followed
        // from the one before it.
        Activity notice = follow(splash);
        Activity game = follow(notice);
        say("game activity is up: " + (game instanceof UnityPlayerActivity));
    }

    private void play() throws Exception {
        QuaneFenManager sdk = QuaneFenManager.ins();
        // The activity Unity reports as current is handed to the SDK before initSdk, and it is
        // reused for the ad calls.
        Activity activity = UnityPlayer.currentActivity;
        sdk.onCreateActivity(activity);

        say("initSdk");
        // Any one of the four outcomes ends the wait.
        sdk.initSdk(new IInitListener() {
            @Override public void onSuccess() { answered("onSuccess"); }
            @Override public void onFailure(int code) { answered("onFailure " + code); }
            @Override public void onNetworkError() { answered("onNetworkError"); }
            @Override public void onExit() { answered("onExit"); }
        });
        await();

        say("signIn");
        // A one-element array lets the anonymous listener hand the account back to this method.
        final AuthAccountInfo[] account = new AuthAccountInfo[1];
        sdk.signIn(new ISignInListener() {
            @Override public void onSuccess(AuthAccountInfo info) {
                account[0] = info;
                answered("onSuccess uid=" + info.uid + " openId=" + info.openId);
            }
            @Override public void onFailure(String err) { answered("onFailure " + err); }
            @Override public void onCancel() { answered("onCancel"); }
        });
        await();
        // The uid from sign-in becomes the SDK's user id before the payment.
        sdk.setUserId(account[0].uid);
        say("setUserId " + account[0].uid);

        say("pay gem_60 6.00");
        // onCreateOrderId only prints, because it comes before the payment's outcome. Each of the
        // other callbacks ends the wait.
        sdk.pay("gem_60", 6.0f, "60钻石", new IPayListener() {
            @Override public void onCreateOrderId(String id) { say("  onCreateOrderId " + id); }
            @Override public void onPaySuccess(String id) { answered("onPaySuccess " + id); }
            @Override public void onPayFailure(String id, String err) { answered("onPayFailure " + id + " " + err); }
            @Override public void onPayCancel(String id) { answered("onPayCancel " + id); }
            @Override public void onPayComplete(String id, PayCompleteInfo info) { answered("onPayComplete " + id + " " + info.price); }
            @Override public void onHaveUnconsumedProducts() { answered("onHaveUnconsumedProducts"); }
            @Override public void onPayLimit(String id, PayLimitInfo limit) { answered("onPayLimit " + limit); }
        }, "60 diamonds", "level-3");
        await();

        say("showVideoAds");
        sdk.showVideoAds(activity, ads("video"));
        await();

        say("showInsertAds");
        sdk.showInsertAds(activity, ads("insert"));
        await();

        say("queryOwnedPurchases");
        sdk.queryOwnedPurchases(new IQueryOwnedPurchasesListener() {
            @Override public void onSuccess(List<PayCompleteInfo> purchases) {
                StringBuilder ids = new StringBuilder();
                // Each purchase is appended as " orderId/price", for example " A1/600".
                for (PayCompleteInfo p : purchases) ids.append(' ').append(p.orderId).append('/').append(p.price);
                answered("onSuccess " + purchases.size() + " order(s)" + ids);
            }
            @Override public void onFailure(String err) { answered("onFailure " + err); }
        });
        await();

        say("exitGame");
        sdk.exitGame(new IExitInterface() {
            @Override public void onExit() { answered("onExit"); }
            @Override public void onCancel() { answered("onCancel"); }
        });
        await();
    }

    /**
     * Only onAdFailed and onAdClose end the wait. Show, ready, click and reward only print, so a
     * shown ad is waited on until it is closed. kind labels every line.
     */
    private IAdAllCallBackListener ads(final String kind) {
        return new IAdAllCallBackListener() {
            @Override public void onAdShow() { say("  " + kind + " onAdShow"); }
            @Override public void onAdFailed(String err) { answered(kind + " onAdFailed " + err); }
            @Override public void onAdReady() { say("  " + kind + " onAdReady"); }
            @Override public void onAdClick() { say("  " + kind + " onAdClick"); }
            @Override public void onVideoPlayComplete() { say("  " + kind + " onVideoPlayComplete (reward)"); }
            @Override public void onAdClose() { answered(kind + " onAdClose"); }
        };
    }
}
