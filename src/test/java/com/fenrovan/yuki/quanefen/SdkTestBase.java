package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenrovan.yuki.activity.InitActivity;
import com.fenrovan.yuki.gamedebugconfig.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static fields between tests: each test leaves the SDK's singletons fresh for
 * the next Application that the manifest starts.
 */
public abstract class SdkTestBase {

    @Before
    public void defaultSettings() {
        TestPlugins.Settings.defaults();
    }

    @After
    public void resetSingletons() throws Exception {
        QuaneFenManager.ins().onDestroy();
        setField(null, QuaneFenManager.class, "_ins", null);
        setField(null, ApplicationImpl.class, "self", null);
        InitActivity.activityList.clear();
        setField(null, ConfigUtils.class, "_instance", null);
    }

    /** Starts the manager anew as Application.onCreate does, with the given settings class. */
    protected static QuaneFenManager restart(Class<?> settings) throws Exception {
        QuaneFenManager.ins().onDestroy();
        setField(null, QuaneFenManager.class, "_ins", null);
        return QuaneFenManager.ins().init(RuntimeEnvironment.getApplication(), settings);
    }

    /** Starts the manager with the test settings and the given plugins, and opens the game's activity. */
    protected static QuaneFenManager start(String plugins) throws Exception {
        TestPlugins.Settings.YUKI_PLUGINS = plugins;
        QuaneFenManager mgr = restart(TestPlugins.Settings.class);
        mgr.onCreateActivity(Robolectric.buildActivity(com.unity3d.player.UnityPlayerActivity.class).setup().get());
        return mgr;
    }

    protected static <T> T plugin(QuaneFenManager mgr, Class<T> type) {
        for (IPlugin p : mgr.getPlugins()) if (type.isInstance(p)) return type.cast(p);
        throw new AssertionError("no plugin " + type.getSimpleName());
    }

    protected static void setField(Object target, Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static Object getField(Object target, Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Calls the channel SDK receiver's handler of one event, as the channel would. */
    protected static void sendChannelEvent(Object m9GamesImpl, int event, Object arg) throws Exception {
        Object receiver = getField(m9GamesImpl, m9GamesImpl.getClass(), "sdkEventReceiver");
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            cn.gundam.sdk.shell.even.Subscribe s = method.getAnnotation(cn.gundam.sdk.shell.even.Subscribe.class);
            if (s != null && s.event() == event) {
                method.setAccessible(true);
                if (method.getParameterCount() == 0) method.invoke(receiver);
                else method.invoke(receiver, arg);
            }
        }
        idle();
    }

    /** A request's result as the caller gets it: the payload, or "code message". */
    protected static class Outcome<T> implements IReqResult<T> {
        volatile T result;
        volatile String failure;

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onFailure(int code, String msg) {
            failure = code + " " + msg;
        }

        Outcome<T> await() throws InterruptedException {
            waitUntil(() -> result != null || failure != null);
            return this;
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; work on other threads posts back to it. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** Builds and starts the activity that the given one started last, as Android would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from.getClass().getSimpleName(), next != null);
        return startIntent(next);
    }

    @SuppressWarnings("unchecked")
    protected static Activity startIntent(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
