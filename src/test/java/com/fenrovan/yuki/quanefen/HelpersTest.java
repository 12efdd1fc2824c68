/*
 * Robolectric tests for standalone helpers: the debug config kept on external storage and
 * optionally replaced through a separate helper app, the device id and its MD5 form, the string
 * utilities and the two-button native dialog. The config test is one long sequence because each
 * phase reads state the last one left behind, both the static config instance and the values saved
 * earlier.
 */
package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenrovan.utils.PackageInfo;
import com.fenrovan.yuki.gamedebugconfig.ConfigUtils;
import com.fenrovan.yuki.gamedebugconfig.IActivityData;
import com.fenrovan.yuki.util.Util;
import com.ixvemex.game.common.ui.NativeUI;
import com.quanefen.device.DeviceIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends SdkTestBase {

    @Test
    public void debugConfigIsKeptOnExternalStorage() throws Exception {
        // External storage is reported as mounted so the config can be saved and read back there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Without the helper app the callback hears false once, and a default config is used.
        List<Boolean> results = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigUtils config = ConfigUtils.getMergeConfigFromHelper(activity, data -> { }, results::add);
        config.loadConfigFromHelper(activity, data -> { }, results::add);
        assertEquals(Arrays.asList(false), results);
        assertFalse(config.isDebugMode());

        config.loadConfig();
        assertFalse(config.isDebugMode());
        assertFalse(config.isTestStuck());
        config.setDebugMode(true);
        config.SetConfigField("testStuck", true);
        assertTrue(config.GetConfigField("testStuck"));
        // An unknown field name reads as false instead of failing.
        assertFalse(config.GetConfigField("noSuchField"));
        // Every caller gets the same loaded config.
        assertSame(config, ConfigUtils.getMergeConfig());
        assertTrue(ConfigUtils.getMergeConfig().isDebugMode());

        // Dropping the static instance makes getMergeConfig build a new object, so the true values
        // below can only come from what was saved.
        setField(null, ConfigUtils.class, "_instance", null);
        ConfigUtils reloaded = ConfigUtils.getMergeConfig();
        reloaded.loadConfig();
        assertTrue(reloaded.isDebugMode());
        assertTrue(reloaded.isTestStuck());

        // With the helper app, a cancelled helper keeps the config and an OK one sends a new one.
        android.content.pm.ActivityInfo helper = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.fenrovan.GameHelper", "com.fenrovan.yuki.forgamedebug.MergeelfActivity"));
        // The helper activity is made exported and registered with the package manager shadow so
        // the helper app appears installed.
        helper.exported = true;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(helper);
        List<IActivityData> hosted = new ArrayList<>();
        reloaded.loadConfigFromHelper(activity, hosted::add, results::add);
        // The first result is a cancel: the config stays as it was and the callback hears false.
        hosted.get(0).OnResult(Activity.RESULT_CANCELED, null);
        reloaded.loadConfigFromHelper(activity, hosted::add, results::add);
        // The OK result carries JSON whose configStr is an empty object; the callback hears true
        // and debug mode goes back to false, so the stored config was replaced.
        hosted.get(1).OnResult(Activity.RESULT_OK, new Intent().putExtra("result", "{\"configStr\":\"{}\"}"));
        // The list keeps the false from the phase without the helper, then the cancel's false and
        // the OK's true.
        assertEquals(Arrays.asList(false, false, true), results);
        assertFalse(reloaded.isDebugMode());
    }

    @Test
    public void deviceIdIsStableAndHashed() {
        Context ctx = RuntimeEnvironment.getApplication();
        String id = DeviceIdUtils.getDeviceID(ctx);
        // Two calls with the same context must give the same id.
        assertEquals(id, DeviceIdUtils.getDeviceID(ctx));
        String md5 = DeviceIdUtils.getDeviceID_MD5(ctx);
        // The MD5 form is 32 uppercase hex characters and equals the uppercased md5 of the plain
        // id.
        assertTrue(md5, md5.matches("[0-9A-F]{32}"));
        assertEquals(Util.getIns().md5(id).toUpperCase(), md5);
    }

    @Test
    public void textHelpers() {
        Util util = Util.getIns();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", util.md5("abc"));
        // Empty input gives an empty string back.
        assertEquals("", util.md5(""));
        assertEquals("007", util.padLeft("7", 3, '0'));
        // Input already as long as the width or longer comes back unchanged: '1234' stays four
        // characters with width 3.
        assertEquals("1234", util.padLeft("1234", 3, '0'));
        assertEquals("ab**", util.padRight("ab", 4, '*'));
        assertEquals("1.0.0_1", PackageInfo.getAppVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void nativeDialogReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        NativeUI.ShowNativeDialog(activity, results::add, "提示", "确定吗？", "确定", "取消");
        // The positive button is reported as 0 and the negative as 1; idle runs any posted
        // callback before the list is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NativeUI.ShowNativeDialog(activity, results::add, "提示", "确定吗？", "确定", "取消");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(0, 1), results);
    }
}
