/*
 * Robolectric tests that drive the manager's ad calls against two plugin setups: the ad-network
 * implementation named by NGA, and the test plugin named by ADS, whose callbacks the tests fire by
 * hand. Game appends every callback the game would see to the shared TestPlugins.events list, so
 * each test asserts on the exact order of those strings. The tests also reach into private fields
 * with getField and setField to drop a loaded video, reset the ad SDK's static state or rewind the
 * insert-ad timer, then check how the next call behaves.
 */
package com.fenrovan.yuki.quanefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrovan.yuki.library.M9GamesAdsImpl;
import com.fenrovan.yuki.quanefen.TestPlugins.TestAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.config.NGAdConfig;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends SdkTestBase {
    /**
     * Plugin class names passed to start; the '$' form is the binary name of the nested TestAds
     * class.
     */
    static final String NGA = "com.fenrovan.yuki.library.M9GamesAdsImpl";
    static final String ADS = "com.fenrovan.yuki.quanefen.TestPlugins$TestAds";
    /**
     * Shared with TestPlugins, so events recorded by plugin stubs and by Game land in one ordered
     * list; tests clear it between phases.
     */
    static final List<String> events = TestPlugins.events;

    /**
     * Records each ad and personal-recommend callback as a string; onFailure drops its error text,
     * so only the fact of failure is checked.
     */
    static class Game implements IAdAllCallBackListener, IPersonalRecommendListener {
        @Override public void onAdShow() { events.add("onAdShow"); }
        @Override public void onAdFailed(String err) { events.add("onAdFailed " + err); }
        @Override public void onAdReady() { events.add("onAdReady"); }
        @Override public void onAdClick() { events.add("onAdClick"); }
        @Override public void onVideoPlayComplete() { events.add("onVideoPlayComplete"); }
        @Override public void onAdClose() { events.add("onAdClose"); }
        @Override public void onSuccess() { events.add("recommend onSuccess"); }
        @Override public void onFailure(String err) { events.add("recommend onFailure"); }
        @Override public void onNextActivation() { events.add("recommend onNextActivation"); }
    }

    @Test
    public void rewardVideoThroughTheAdNetwork() throws Exception {
        QuaneFenManager mgr = start(NGA);
        Activity game = mgr.gameActivity;
        M9GamesAdsImpl ads = plugin(mgr, M9GamesAdsImpl.class);
        // The test expects a reward video to be loaded already right after start.
        Object played = getField(ads, M9GamesAdsImpl.class, "ngRewardVideoAd");
        assertNotNull(played);
        mgr.showVideoAds(game, new Game());
        // Showing it yields show, complete and close, then onAdReady from the load of the next
        // video.
        assertEquals(Arrays.asList("onAdShow", "onVideoPlayComplete", "onAdClose", "onAdReady"), events);
        // assertNotSame proves a new ad object replaced the one that played instead of being
        // reused.
        assertNotSame(played, getField(ads, M9GamesAdsImpl.class, "ngRewardVideoAd"));

        // With no ad loaded the game is told, and a load starts (its listener hears it is ready).
        events.clear();
        // Clearing the field puts the plugin in the state of having no video loaded.
        setField(ads, M9GamesAdsImpl.class, "ngRewardVideoAd", null);
        mgr.showVideoAds(game, new Game());
        // The expected order puts the new load's ready event ahead of the failure the game is
        // given.
        assertEquals(Arrays.asList("onAdReady", "onAdFailed 没有视频广告"), events);
        // The field is filled again, so the failed show still started a load.
        assertNotNull(getField(ads, M9GamesAdsImpl.class, "ngRewardVideoAd"));

        events.clear();
        // In debug mode only onVideoPlayComplete is expected: no show or close, yet the game still
        // hears that the video completed.
        mgr.setDebug(true);
        mgr.showVideoAds(game, new Game());
        assertEquals(Arrays.asList("onVideoPlayComplete"), events);
    }

    @Test
    public void personalRecommendIsStoredForTheNextAdInit() throws Exception {
        QuaneFenManager mgr = start(NGA);
        // Personal recommendation starts enabled; turning it off answers with onNextActivation
        // rather than onSuccess.
        assertTrue(mgr.getPersonalRecommend());
        mgr.setPersonalRecommend(false, new Game());
        assertFalse(mgr.getPersonalRecommend());
        assertEquals(Arrays.asList("recommend onNextActivation"), events);

        M9GamesAdsImpl ads = plugin(mgr, M9GamesAdsImpl.class);
        // Resetting the SDK's static ready flag and dropping the loaded video make preloadVideo
        // build a fresh SDK config, which the test then reads from the static config field.
        setField(null, NGAdSdk.class, "ready", false);
        setField(ads, M9GamesAdsImpl.class, "ngRewardVideoAd", null);
        ads.preloadVideo();
        NGAdConfig config = (NGAdConfig) getField(null, NGAdSdk.class, "config");
        // The config's controller must carry the false value set above.
        assertFalse(config.getCustomController().isProgrammaticRecommend());
    }

    @Test
    public void aPlayingVideoHoldsBackOtherVideosAndInsertAds() throws Exception {
        QuaneFenManager mgr = start(ADS);
        TestAds ads = plugin(mgr, TestAds.class);
        // Two videos and one insert are requested while the first video never closes; the expected
        // list holds two 'playing' failures, one for the second video and one for the insert, and
        // nothing for the first.
        mgr.showVideoAds(mgr.gameActivity, new Game());
        mgr.showVideoAds(mgr.gameActivity, new Game());
        mgr.showInsertAds(mgr.gameActivity, new Game());
        assertEquals(Arrays.asList("onAdFailed [sdk]视频广告正在播放", "onAdFailed [sdk]视频广告正在播放"), events);
        // Closing the first video by hand through the stub's listener ends the playing state.
        ads.video.onAdClose();
        mgr.showVideoAds(mgr.gameActivity, new Game());
        // Only the count is checked: the request after close added exactly one event.
        assertEquals(3, events.size());
    }

    @Test
    public void insertAdsWaitTheirIntervalAndOtherFormatsPassThroughTheControl() throws Exception {
        QuaneFenManager mgr = start(ADS);
        // The ad control is selected before any insert is shown, and its lastTime field is rewound
        // further down.
        mgr.selectAdControl();
        TestAds ads = plugin(mgr, TestAds.class);
        Activity game = mgr.gameActivity;
        mgr.showInsertAds(game, new Game());
        ads.insert.onAdShow();
        mgr.showInsertAds(game, new Game());
        ads.insert.onAdClose();
        mgr.showInsertAds(game, new Game());
        // Both later inserts get the same hold-back failure, the second one even after the first
        // has closed, since no interval has passed yet.
        assertEquals(Arrays.asList("onAdShow", "onAdFailed [sdk]暂不显示广告", "onAdClose", "onAdFailed [sdk]暂不显示广告"), events);

        events.clear();
        // A lastTime of 0 puts the last shown insert far in the past, so the next insert is not
        // held back by time.
        setField(mgr.getAdControl(), DefaultADControl.class, "lastTime", 0L);
        ads.setEnabeld(false);
        // With the plugin disabled the insert fails with the no-ad message instead of the
        // hold-back one.
        mgr.showInsertAds(game, new Game());
        ads.setEnabeld(true);
        // Banners and instream ads are expected to pass straight through: the banner event carries
        // the position 2, and instream callbacks fired by hand reach the game unchanged.
        mgr.showBannerAds(game, 2);
        mgr.removeBannerAds(game);
        mgr.showInstreamAds(game, new Game());
        ads.instream.onAdShow();
        ads.instream.onAdClick();
        ads.instream.onAdClose();
        assertEquals(Arrays.asList("onAdFailed [sdk]没有广告可以显示", "banner 2", "banner removed", "onAdShow", "onAdClick", "onAdClose"), events);

        // A start with DefaultADControl and TestAdControl joined by '#' checks that
        // selectAdControl ends with the test control.
        mgr = start("com.fenrovan.yuki.quanefen.DefaultADControl#com.fenrovan.yuki.quanefen.TestPlugins$TestAdControl");
        mgr.selectAdControl();
        assertTrue(mgr.getAdControl() instanceof TestPlugins.TestAdControl);
    }

    @Test
    public void bannersArePlacedByTheirConfig() throws Exception {
        QuaneFenManager mgr = start(ADS);
        TestAds ads = plugin(mgr, TestAds.class);
        // Entries are split on '|' and each on ':'; the empty entry, 'nocolon', the non-numeric
        // key 'x:1' and the three-part 'a:b:c' are dropped, and the second '0:' entry replaces the
        // first, leaving keys 0 and 1 with key 0 holding the 640-wide values.
        ads.DeserializeBannerData("0:-1,0,0,0,100,100||nocolon|x:1|1:1,1,5,7,160,25|a:b:c|0:-1,0,0,0,640,100");
        assertEquals(2, ads._bannerDataMap.size());
        assertEquals("-1,0,0,0,640,100", ads._bannerDataMap.get(0));

        android.widget.FrameLayout banner = new android.widget.FrameLayout(mgr.gameActivity);
        // Entry 1 is '1,1,5,7,160,25'; with a 320-wide banner the test expects right and top
        // alignment, scale 160/320 = 0.5, translation 5 and -7 (the second offset flips sign) and
        // a layout width of 320.
        ads._showBannerAd(1, mgr.gameActivity, banner, 320, 50);
        // Layout results are read only after idle has run the work posted to the main looper.
        idle();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ads._banner_vg.getLayoutParams();
        // The banner must be reparented into the view with id merge_banner_view.
        assertEquals(R.id.merge_banner_view, ((View) banner.getParent()).getId());
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0.5f, ads._banner_vg.getScaleX(), 0.001f);
        assertEquals(5f, ads._banner_vg.getTranslationX(), 0.001f);
        assertEquals(-7f, ads._banner_vg.getTranslationY(), 0.001f);
        assertEquals(320, lp.width);

        android.widget.FrameLayout bigger = new android.widget.FrameLayout(mgr.gameActivity);
        // Entry 0 is '-1,0,0,0,640,100': left and bottom alignment, the right rule from the
        // previous banner cleared, scale 640/320 = 2 and width 640.
        ads._showBannerAd(0, mgr.gameActivity, bigger, 320, 50);
        idle();
        lp = (RelativeLayout.LayoutParams) ads._banner_vg.getLayoutParams();
        // One child means the new banner replaced the old one inside the group rather than being
        // added beside it.
        assertEquals(1, ads._banner_vg.getChildCount());
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(2f, ads._banner_vg.getScaleX(), 0.001f);
        assertEquals(640, lp.width);

        // Key 9 has no entry, so the group must still hold the previous banner.
        ads._showBannerAd(9, mgr.gameActivity, new android.widget.FrameLayout(mgr.gameActivity), 320, 50);
        idle();
        assertEquals(bigger, ads._banner_vg.getChildAt(0));
    }
}
