/*
 * Robolectric tests of the start-up chain: the manager built for the manifest's application lists
 * its plugins and a queue of activities, and each launch screen starts the next from that queue.
 * Helpers from the base class drive the activities and wait for work on the main looper. The
 * health-notice tests time a real countdown, so they measure and wait in wall-clock time.
 */
package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenrovan.utils.ResumeabelThread;
import com.fenrovan.yuki.activity.InitActivityLan;
import com.fenrovan.yuki.activity.LandJKGGActivity;
import com.fenrovan.yuki.activity.LandPrivacyPolicyActivity;
import com.fenrovan.yuki.activity.LandSplashActivity;
import com.fenrovan.yuki.library.M9GamesAdsImpl;
import com.fenrovan.yuki.library.M9GamesImpl;
import com.fenrovan.yuki.library.PayOrderImpl;
import com.fenrovan.yuki.util.SharedInfoService;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest extends SdkTestBase {

    /**
     * Maps each item to its runtime class so plugin lists can be compared by type.
     */
    private static List<Class<?>> classes(List<?> items) {
        List<Class<?>> out = new ArrayList<>();
        for (Object item : items) out.add(item.getClass());
        return out;
    }

    @Test
    public void appStartsFromManifestWithThePluginsOfBuildConfig() {
        QuaneFenManager mgr = QuaneFenManager.ins();
        assertTrue(RuntimeEnvironment.getApplication() instanceof DefaultApplication);
        // The plugin list is compared in order, so the order plugins are listed in matters.
        assertEquals(Arrays.asList(M9GamesImpl.class, M9GamesAdsImpl.class, PayOrderImpl.class, DefaultADControl.class),
                classes(mgr.getPlugins()));
        assertTrue(mgr.getAdControl() instanceof DefaultADControl);
        // With the notice off, the queue holds the privacy screen and then the game.
        assertEquals(Arrays.asList(LandPrivacyPolicyActivity.class, UnityPlayerActivity.class), mgr.activityList);
    }

    @Test
    public void firstLaunchAsksForConsentOnceThenReachesTheGame() throws Exception {
        Activity init = Robolectric.buildActivity(InitActivityLan.class).setup().get();
        idle();
        // The first screen the init screen starts is the privacy screen, which shows the consent
        // dialog at once.
        Activity privacy = follow(init);
        assertTrue(privacy instanceof LandPrivacyPolicyActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing OK stores the consent in shared info.
        assertTrue(SharedInfoService.getInstance(privacy).getPrivacyAgreed());

        // Following init again now gives the splash, and the splash starts the game.
        Activity splash = follow(init);
        assertTrue(splash instanceof LandSplashActivity);
        assertTrue(follow(splash) instanceof UnityPlayerActivity);

        // The next launch: a new process builds the queue again, and no dialog shows.
        restart(BuildConfig.class);
        // Resetting the dialog shadow makes a null latest dialog below mean none was shown on this
        // launch.
        ShadowAlertDialog.reset();
        Activity init2 = Robolectric.buildActivity(InitActivityLan.class).setup().get();
        idle();
        follow(init2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With consent stored, the second screen reached from init is the splash.
        assertTrue(follow(init2) instanceof LandSplashActivity);
    }

    @Test
    public void healthNoticeShowsForItsSecondsThenTheGame() throws Exception {
        // The notice is queued under the China locale only; the US run at the end leaves it out.
        Locale.setDefault(Locale.CHINA);
        // Destroying the manager and clearing its static instance lets init build a new queue with
        // the notice enabled for one second.
        QuaneFenManager.ins().onDestroy();
        setField(null, QuaneFenManager.class, "_ins", null);
        QuaneFenManager.ins().setEnabledJKGG(true, 1);
        QuaneFenManager mgr = QuaneFenManager.ins().init(RuntimeEnvironment.getApplication(), BuildConfig.class);
        assertEquals(Arrays.asList(LandPrivacyPolicyActivity.class, LandJKGGActivity.class, UnityPlayerActivity.class), mgr.activityList);
        // The launch screen took the privacy screen from the queue and the splash the notice.
        mgr.activityList.subList(0, 2).clear();

        // Activities started during setup are drained first, so the next one seen comes from the
        // countdown.
        ActivityController<LandJKGGActivity> notice = Robolectric.buildActivity(LandJKGGActivity.class).setup();
        while (shadowOf(notice.get()).getNextStartedActivity() != null) ;
        long start = System.currentTimeMillis();
        waitUntil(() -> shadowOf(notice.get()).peekNextStartedActivity() != null);
        // A one-second notice is checked against 900 ms to leave slack for timing.
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(notice.get()).getNextStartedActivity().getComponent().getClassName());
        // Tearing the activity down ends this screen before the locale changes.
        notice.pause().stop().destroy();

        Locale.setDefault(Locale.US);
        setField(null, QuaneFenManager.class, "_ins", null);
        QuaneFenManager.ins().setEnabledJKGG(true, 1);
        mgr = QuaneFenManager.ins().init(RuntimeEnvironment.getApplication(), BuildConfig.class);
        assertFalse(mgr.activityList.contains(LandJKGGActivity.class));
    }

    @Test
    public void healthNoticeCountdownStopsWhileTheScreenIsPaused() throws Exception {
        // The notice is disabled here, yet the screen started directly still counts down.
        QuaneFenManager.ins().setEnabledJKGG(false, 1);
        ActivityController<LandJKGGActivity> notice = Robolectric.buildActivity(LandJKGGActivity.class).setup();
        while (shadowOf(notice.get()).getNextStartedActivity() != null) ;
        notice.pause();
        // 1.6 s of paused time, longer than the one-second countdown, with main-looper work still
        // running, must start nothing.
        long end = System.currentTimeMillis() + 1600;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertNull(shadowOf(notice.get()).peekNextStartedActivity());
        // After resume the countdown carries on and the next screen starts.
        notice.resume();
        waitUntil(() -> shadowOf(notice.get()).peekNextStartedActivity() != null);
        notice.pause().stop().destroy();

        // A resume that comes after the countdown saw the pause, before it waits, still wakes it.
        AtomicInteger ticks = new AtomicInteger();
        // The override resumes inside onPause before the base pause runs, so the resume lands
        // before the thread waits; ticks rising above 0 shows it did not stay asleep.
        ResumeabelThread countdown = new ResumeabelThread(1000, ticks::incrementAndGet) {
            @Override
            public void onPause() {
                resumeThread();
                super.onPause();
            }
        };
        countdown.pauseThread();
        countdown.start();
        waitUntil(() -> ticks.get() > 0);
        // exit is set so the countdown thread does not outlive the test.
        countdown.exit = true;
    }
}
