/*
 * Checks three parts of the plugin manager under Robolectric: which plugins load from the
 * YUKI_PLUGINS list and from the defaults, the privacy policy screen with its dialog, and a tool
 * plugin's permission requests with their 48-hour limit. Each test starts the manager through
 * start, which also opens the Unity game activity. It then reads the manager's getters or the
 * shared events list.
 */
package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.fenrovan.yuki.activity.LandPrivacyPolicyActivity;
import com.fenrovan.yuki.quanefen.TestPlugins.TestSdk;
import com.fenrovan.yuki.util.SharedInfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest extends SdkTestBase {
    /**
     * The same list object as TestPlugins.events, so entries from Answer and from the test plugins
     * land in one sequence.
     */
    static final List<String> events = TestPlugins.events;

    /** A plugin that cannot work without the camera. */
    public static class CameraPlugin extends BaseTool {
        @Override public void postInjectMgr() { }
        @Override public boolean onBackPressed() { return false; }

        @Override
        protected ArrayList<String> addMustPMList() {
            return new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA));
        }
    }

    /**
     * Turns each callback into a text entry such as "denied less 48h", so a test can compare the
     * whole sequence at once.
     */
    static class Answer implements IPMCallBack, IDefCallback {
        @Override public void onPermissionGrant() { events.add("grant"); }
        @Override public void PermissionDenied(String reason) { events.add("denied " + reason); }
        @Override public void onSuccess() { events.add("onSuccess"); }
        @Override public void onFailure(String err) { events.add("onFailure " + err); }
    }

    @Test
    public void pluginsAreLoadedByNameWithDefaultsForWhatIsMissing() throws Exception {
        // Empty entries between the # separators and a class name that doesn't exist are expected
        // to add nothing. The default pay-order and ad-control plugins fill the two missing roles.
        QuaneFenManager mgr = start("#" + PaymentTest.SDK + "##no.such.Plugin#");
        List<Class<?>> loaded = new ArrayList<>();
        for (IPlugin p : mgr.getPlugins()) loaded.add(p.getClass());
        assertEquals(Arrays.asList(TestSdk.class, DefaultPayOrder.class, DefaultADControl.class), loaded);

        mgr = start("");
        assertTrue(mgr.getSdkPlugin() instanceof DefaultSDK);
        assertTrue(mgr.getPayOrderPlugin() instanceof DefaultPayOrder);
        assertTrue(mgr.getAdControl() instanceof DefaultADControl);
        // Read from the Settings field of that name, which defaults sets to "30". A name with no
        // field gives null.
        assertEquals("30", mgr.getBuildConfig("BC_InsertAdInterval"));
        assertNull(mgr.getBuildConfig("NO_SUCH_SETTING"));
        assertTrue(mgr.isExistFieldName("YUKI_PLUGINS"));
        assertFalse(mgr.isExistFieldName("NO_SUCH_SETTING"));
        assertEquals(Arrays.asList(com.unity3d.player.UnityPlayerActivity.class), mgr.activityList);

        // Settings without the plugin list or the orientation: the default plugins, in landscape.
        TestPlugins.Settings.SCREEN_ORIENTATION_PORTRAIT = null;
        // A null plugin list is expected to act like the empty one, and a null orientation to fall
        // back to landscape.
        mgr = start(null);
        assertTrue(mgr.getSdkPlugin() instanceof DefaultSDK);
        assertEquals(QuaneFenManager.ScreenOrientation.LANDSCAPE, mgr.getOrientation());

        // A game activity that the app doesn't hold is left out of the queue.
        setField(null, QuaneFenManager.class, "_ins", null);
        // With the singleton cleared, ins builds a manager that start never touched, so its
        // ApplicationInfo can be replaced before init.
        QuaneFenManager fresh = QuaneFenManager.ins();
        fresh.ai = new ApplicationInfo();
        fresh.ai.metaData = new Bundle();
        fresh.ai.metaData.putString("GameActivity", "no.such.GameActivity");
        fresh.init(RuntimeEnvironment.getApplication(), TestPlugins.Settings.class);
        assertTrue(fresh.activityList.isEmpty());
    }

    @Test
    public void privacyScreenShownAgainAfterConsent() throws Exception {
        QuaneFenManager mgr = start(PaymentTest.M9);
        SharedInfoService.getInstance(mgr.gameActivity).setPrivacyAgreed(true);
        mgr.showPrivacyPolicy(mgr.gameActivity);
        Activity privacy = follow(mgr.gameActivity);
        assertTrue(privacy instanceof LandPrivacyPolicyActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        TextView message = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The dialog's message is expected to carry two links. The second opens the URL held in
        // the protocol_yszc_url string resource.
        assertEquals(2, links.length);
        links[1].onClick(message);
        Intent view = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(privacy.getString(R.string.protocol_yszc_url), view.getDataString());

        // The negative button should finish the policy activity and leave the stored consent true.
        // idle runs the posted main-thread work first.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(privacy.isFinishing());
        assertTrue(SharedInfoService.getInstance(privacy).getPrivacyAgreed());
    }

    @Test
    public void permissionsAreAskedAtMostOnceIn48Hours() throws Exception {
        Activity activity = start("").gameActivity;
        CameraPlugin plugin = new CameraPlugin();
        plugin.injectMgr(QuaneFenManager.ins());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, the plain check is expected to call onPermissionGrant at once,
        // which gives the first "grant" entry.
        plugin.checkAndRequestPermissions(activity, 7, new Answer());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The first 48-hour check under the key camera_time asks Android with code 7. The second
        // check, made straight after, is expected to skip asking and report "denied less 48h".
        plugin.checkAndRequestPermissions48h(activity, 7, new Answer(), "camera_time");
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        plugin.checkAndRequestPermissions48h(activity, 8, new Answer(), "camera_time");
        assertEquals(Arrays.asList("grant", "denied less 48h"), events);

        events.clear();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] camera = {Manifest.permission.CAMERA};
        // When a rationale is to be shown, a denied result is expected to report "user denied".
        // Without one, as after "don't ask again", it reports "user reject".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        plugin.onRequestPermissionsResult(7, camera, denied);
        plugin.checkAndRequestPermissions(activity, 9, new Answer());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        plugin.onRequestPermissionsResult(9, camera, denied);
        plugin.checkAndRequestPermissions(activity, 10, new Answer());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        plugin.onRequestPermissionsResult(10, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // A second result for request 10 is expected to add nothing, so each request's callback
        // fires once.
        plugin.onRequestPermissionsResult(10, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("denied user denied", "denied user reject", "grant"), events);
    }
}
