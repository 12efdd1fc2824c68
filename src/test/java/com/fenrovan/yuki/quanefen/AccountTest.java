/*
 * These Robolectric tests cover the manager's account calls. Each test starts a manager with a
 * '#'-separated list of plugin classes. Game records every callback it gets into the shared events
 * list, so each assertion checks which callbacks ran and in what order. The cases are the order of
 * init reports, sign-in and silent sign-in, logout, sign-out and exit, an anti-addiction refusal
 * through a subclassed channel, and the exit dialog when there is no channel.
 */
package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenrovan.yuki.library.M9GamesImpl;
import com.fenrovan.yuki.util.AuthAccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SdkTestBase {
    /**
     * The list is shared with the test plugins, so plugin and game entries interleave in call
     * order. Tests clear it between phases.
     */
    static final List<String> events = TestPlugins.events;

    /** The channel with an anti-addiction rule that turns the player away. */
    public static class StrictChannel extends M9GamesImpl {
        @Override
        public void antiAddictionCheck(IDefCallback callback) {
            // The refusal message is passed through unchanged and shows up in the game's
            // onFailure.
            callback.onFailure("未成年人禁止登录");
        }
    }

    /**
     * One method can serve several listener types with the same signature; for example, onExit
     * answers both init and exit. An entry alone does not show which call produced it, so the
     * tests rely on order.
     */
    static class Game implements IInitListener, ISignInListener, IDefCallback, IExitInterface, IAccountChangedListener {
        AuthAccountInfo account;

        @Override public void onSuccess() { events.add("game onSuccess"); }
        @Override public void onFailure(int code) { events.add("game onFailure " + code); }
        @Override public void onNetworkError() { events.add("game onNetworkError"); }
        @Override public void onExit() { events.add("game onExit"); }
        @Override public void onSuccess(AuthAccountInfo info) { account = info; events.add("game signed in"); }
        @Override public void onFailure(String err) { events.add("game onFailure " + err); }
        @Override public void onCancel() { events.add("game onCancel"); }
        @Override public void onAccountChanged(AuthAccountInfo info) { events.add("game onAccountChanged"); }
        @Override public void onAccountLogout() { events.add("game onAccountLogout"); }
    }

    @Test
    public void initSdkTellsEveryPluginBeforeTheGame() throws Exception {
        QuaneFenManager mgr = start(PaymentTest.M9 + "#" + PaymentTest.TOOL);
        Game game = new Game();
        mgr.initSdk(game);
        // The tool plugin's init report is expected before the game's onSuccess.
        assertEquals(Arrays.asList("tool onInitSDKComplete", "game onSuccess"), events);

        // The channel refuses an init without an activity.
        events.clear();
        // initSdk is called from another thread, and the channel plugin's activity is cleared
        // before idle(). The test therefore expects the posted init work to run only at idle() and
        // to see no activity, which gives code -1.
        Thread caller = new Thread(() -> mgr.initSdk(game));
        caller.start();
        caller.join();
        setField(plugin(mgr, M9GamesImpl.class), M9GamesImpl.class, "gameActivity", null);
        idle();
        assertEquals(Arrays.asList("game onFailure -1"), events);
    }

    @Test
    public void signInGivesTheSessionAccountUnlessAntiAddictionRefuses() throws Exception {
        QuaneFenManager mgr = start(PaymentTest.M9);
        Game game = new Game();
        mgr.signIn(game);
        AuthAccountInfo first = game.account;
        // The session token is expected to be non-empty and equal to both uid and openId, and the
        // channel plugin is expected to report the same openId.
        assertFalse(first.idToken.isEmpty());
        assertEquals(first.idToken, first.uid);
        assertEquals(first.idToken, first.openId);
        assertEquals(first.openId, mgr.getSdkPlugin().getOpenId());
        mgr.silentSignIn(game);
        // Silent sign-in is expected to produce a new account rather than reuse the first uid.
        assertFalse(game.account.uid.equals(first.uid));

        events.clear();
        mgr.registerAccountChangedListener(game);
        // The channel event sent with the first token is expected to reach the game as
        // onAccountLogout.
        sendChannelEvent(plugin(mgr, M9GamesImpl.class), 23, first.idToken);
        // signOut reports through IDefCallback as onSuccess, and exitGame reports onExit.
        mgr.signOut(game);
        mgr.exitGame(game);
        assertEquals(Arrays.asList("game onAccountLogout", "game onSuccess", "game onExit"), events);

        events.clear();
        // A fresh manager loaded with only the strict channel expects both sign-in paths to fail
        // with the refusal text.
        mgr = start("com.fenrovan.yuki.quanefen.AccountTest$StrictChannel");
        mgr.signIn(game);
        mgr.silentSignIn(game);
        assertEquals(Arrays.asList("game onFailure 未成年人禁止登录", "game onFailure 未成年人禁止登录"), events);
    }

    @Test
    public void withoutAChannelExitAsksThePlayer() throws Exception {
        // An empty plugin list means no channel, and exitGame then falls back to a confirm dialog.
        QuaneFenManager mgr = start("");
        Game game = new Game();
        mgr.exitGame(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("确定要退出游戏吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The positive button is expected to give onExit and, on a second exit, the negative
        // button onCancel. idle() runs any callbacks still posted before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mgr.exitGame(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("game onExit", "game onCancel"), events);
        // hasExit is true even though no channel plugin is loaded.
        assertTrue(mgr.hasExit());
    }
}
