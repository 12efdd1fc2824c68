/*
 * Common base for ad plugins, with no-op or constant defaults for IAds. It parses a banner
 * settings string into a map from index to settings. _showBannerAd uses one entry to align, size,
 * offset and scale a single shared container overlaid on the activity, then places the given
 * banner view in it. checkRateClose walks every window's view tree through hidden framework fields
 * and hands views to a handler set by setHandlerView. A flag lets a particular ad be switched off.
 */
package com.fenrovan.yuki.quanefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class BaseADS extends BasePlugin implements IAds {

    /**
     * Receives views during checkRateClose; while it is null the walk passes nothing on.
     */
    private IHandlerView iHandlerView;


    // 是否启用 - 用于禁用特定广告
    boolean _enabled = true;
    @Override public void setEnabeld(boolean enabeld) { _enabled = enabeld; }
    @Override public boolean isEnabeld() { return _enabled; }

    // 锚点容器
    protected ViewGroup _banner_vg = null;
    /**
     * Filled by DeserializeBannerData and read by _showBannerAd; keys are banner indexes and
     * values are the raw comma-separated settings.
     */
    protected ArrayMap<Integer, String> _bannerDataMap = new ArrayMap<>();

    @Override
    public QuaneFenManager.PluginType getType() {
        return QuaneFenManager.PluginType.AD;
    }
    @Override public void postInjectMgr(){}

    //region[rgba(55,0,0,0.05)] 提供广告实现基础方法
    @Override public boolean isDeputy(){ return false; }


    /**
     * Expects units separated by '|', each written 'index:settings';
     * "0:-1,0,10,20,0,0|1:1,1,0,0,320,50" gives keys 0 and 1. Empty units, units without exactly
     * one ':' and non-numeric indexes are logged and skipped. A repeated index replaces the
     * earlier entry.
     */
    protected void DeserializeBannerData(String data)
    {
        if (data.isEmpty()) return;
        String[] units = data.split("\\|");
        for (String unit : units) {
            if (unit.isEmpty()) {
                Log.e(getName(), "postInjectMgr: " + "BannerData unit == null");
                continue;
            }
            String[] parts = unit.split(":");
            if (parts.length != 2) {
                Log.e(getName(), "postInjectMgr: " + "split length != 2 : " + unit);
                continue;
            }
            try { _bannerDataMap.put(Integer.valueOf(parts[0]), parts[1]); }
            catch (Exception ex) { Log.e(getName(), "postInjectMgr: " + "map put err : " + ex); }
        }
    }



    /**
     * Settings are x alignment, y alignment, x offset, y offset, width and height, and fields past
     * the sixth are ignored. A width or height of 0 takes the default, and the defaults are in dp.
     * A missing index or fewer than six fields ends the call with a log. Any parse or cast failure
     * is caught below and the banner is not shown.
     */
    protected void _showBannerAd(final int index, Activity activity, final ViewGroup bannerView, int defaultWidth, int defaultHeight){
        if (bannerView == null) {
            Log.e(getName(), "_showBannerAd: skip - bannerView == null");
            return;
        }

        try
        {
            if ( !_bannerDataMap.containsKey(index) ) {
                Log.e(getName(), "loadBanner: 未找到index : " + index);
                return;
            }

            String config = _bannerDataMap.get(index);
            String[] values = config.split(",");

            if (values.length<6) {
                Log.e(getName(), "loadBanner: index 获取长度错误 : " + index);
                return;
            }

            // --------------------- 解析参数 ------------------------
            int alignParent_X = Integer.parseInt(values[0]);
            int alignParent_Y = Integer.parseInt(values[1]);
            final int offset_X = Integer.parseInt(values[2]);
            final int offset_Y = Integer.parseInt(values[3]);
            int w = Integer.parseInt(values[4]);
            int h = Integer.parseInt(values[5]);
            if (w == 0) w = defaultWidth;
            if (h == 0) h = defaultHeight;

            // --------------- 创建锚点容器 ------------------------
            if (_banner_vg == null) {
                // The overlay is inflated and added once, filling the window. Later calls reuse
                // the same inner container, so every banner shown through this instance shares one
                // position.
                int wh = ViewGroup.LayoutParams.MATCH_PARENT;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wh, wh);
                ViewGroup bannerRoot = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ad_banner_layout_view_merge, null);
                activity.addContentView(bannerRoot, params);
                _banner_vg = bannerRoot.findViewById(R.id.merge_banner_view);
            }
            // The container's parent in that layout must be a RelativeLayout, or this cast throws
            // and the outer catch logs it. Rules left by an earlier call on the shared container
            // are cleared next, or old and new alignments would both apply.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (_banner_vg.getLayoutParams());

            // --------- 设置锚点 ------------------
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            // For x, -1 aligns left, 1 aligns right and any other value centres. For y, 1 aligns
            // top and anything else aligns bottom.
            if(alignParent_X == -1){
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }else if(alignParent_X == 1) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }else {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if (alignParent_Y == 1){
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }


            // --------- 计算比例 ------------------
            int wdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultWidth, activity.getResources().getDisplayMetrics());
            // Converts the default size from dp to pixels using the display density.
            int hdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultHeight, activity.getResources().getDisplayMetrics());
            float percent = 1.0f * w / defaultWidth;
            float percent2 = 1.0f * h / defaultHeight;
            // Taking the smaller ratio keeps proportions. With defaults 320x50 and settings 160x50
            // the ratios are 0.5 and 1.0, so per is 0.5 and isMin is true.
            float per = Math.min(percent, percent2); // 取短边
            final boolean isMin = (per < 1.0f);


            // 设置实际宽高
            lp.width = (int) (wdp * per);
            lp.height = (int) (hdp * per);
            // The max keeps the layout box at no less than the default pixel size. At density 2
            // the box above stays 640x100 px even though per is 0.5, and the runnable's scale does
            // the shrinking. With per at 2 the box becomes 1280x200.
            wdp = Math.max(wdp, lp.width);
            hdp = Math.max(hdp, lp.height);
            // 设置长宽
            lp.width = wdp;
            lp.height = hdp;
            _banner_vg.setLayoutParams(lp);


            // Posted to the container's queue so the pivot reads getWidth and getHeight after the
            // new layout params take effect.
            _banner_vg.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerView == null) {
                        Log.e(getName(), "_showBannerAd: skip - bannerView == null");
                        return;
                    }
                    // The pivot starts at the top-left. When shrinking, it moves to the aligned
                    // edges below so the scaled banner stays flush with them; right- and
                    // bottom-aligned gives (width, height).
                    _banner_vg.setPivotY(0f);
                    _banner_vg.setPivotX(0f);
                    _banner_vg.setTranslationX(offset_X);
                    // Offsets are pixels. Y is negated, so a positive offset moves the banner up.
                    _banner_vg.setTranslationY(-offset_Y);

                    // 设置缩放中心点
                    if (isMin) {
                        // x中心点锚点
                        if(alignParent_X == -1){
                            _banner_vg.setPivotX(0f);
                        }else if(alignParent_X == 1) {
                            _banner_vg.setPivotX(_banner_vg.getWidth());
                        }else {
                            _banner_vg.setPivotX(_banner_vg.getWidth() / 2f);
                        }
                        // y中心点锚点
                        if (alignParent_Y == 1){
                            _banner_vg.setPivotY(0f);
                        }else {
                            _banner_vg.setPivotY(_banner_vg.getHeight());
                        }
                    }


                    // Any earlier banner is removed so the shared container holds only this one.
                    if (_banner_vg.getChildCount() > 0) {
                        Log.e(getName(), "_showBannerAd: banner_vg child count > 0 - removeAllViews : " + _banner_vg.getChildCount());
                        _banner_vg.removeAllViews();
                    }
                    // 设置等比缩放
                    _banner_vg.setScaleX(per);
                    _banner_vg.setScaleY(per);
                    _banner_vg.addView(bannerView);

                }
            });
        }
        catch (Exception e) {
            Log.e(getName(), "loadBanner: 参数错误,使用默认! " + e );
        }
    }

    /**
     * Empties the shared container but leaves it in place for the next banner.
     */
    @Override public void removeBannerAd(){
        if ( _banner_vg != null )
            _banner_vg.removeAllViews();
    }

    /**
     * Reads WindowManagerGlobal's private root-view list through reflection, getting the root of
     * every window in the process, and walks each one. Field lookup or access failures are printed
     * and skipped, while a missing class is rethrown unchecked.
     */
    public void checkRateClose() {
        try {
            Class globalClass = Class.forName("android.view.WindowManagerGlobal");
            try {
                @SuppressLint("SoonBlockedPrivateApi") Field viewField = globalClass.getDeclaredField("mViews");
                @SuppressLint("SoonBlockedPrivateApi")  Field instanceField = globalClass.getDeclaredField("sDefaultWindowManager");
                viewField.setAccessible(true);
                instanceField.setAccessible(true);

                ArrayList<View> rootViews = (ArrayList<View>) viewField.get(instanceField.get(null));
                View[] views = rootViews.toArray(new View[]{});
                if(views != null && views.length > 0){

                    for(int i=0 ; i < views.length ; i++){
                        View v = views[i];
                        getAllViews(v);
                    }
                }
            } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first walk that passes the handler every ViewGroup below the starting view and every
     * leaf, but not a starting view that is itself a group. A FrameLayout root holding a
     * LinearLayout with a TextView passes the LinearLayout, then the TextView.
     */
    private void getAllViews(View parentView){
        if(parentView instanceof ViewGroup){

            ViewGroup viewGroup = (ViewGroup)parentView;
            int viewCount = viewGroup.getChildCount();

            for(int i=0; i < viewCount; i++){

                View childView = viewGroup.getChildAt(i);
                if(iHandlerView !=null && childView instanceof  ViewGroup){

                    iHandlerView.run(childView);
                }
                getAllViews(childView);
            }
        }else{

            if(iHandlerView != null) iHandlerView.run(parentView);
        }
    }

    public void setHandlerView(IHandlerView iHandlerView) {
        this.iHandlerView = iHandlerView;
    }
    //endregion

    //region[rgba(55,0,0,0.05)] 实现IAds
    // 是否有广告加载
    @Override public boolean hasBannerAd(){ return false; }
    /**
     * The loaded checks default to true, while hasBannerAd, hasInertFullAd and hasInstreamAd
     * default to false.
     */
    @Override public boolean isLoadedBannerAd(){ return true; }
    @Override public boolean isLoadedSplashAd(){ return true; }
    @Override public boolean isLoadedInertAd(){ return true; }
    @Override public boolean isLoadedVideoAd(){ return true; }
    @Override public boolean hasInertFullAd(){ return false; }// 插全屏
    @Override public boolean isLoadedInertFullAd(){ return true; }
    @Override public boolean hasInstreamAd(){ return false; }
    @Override public boolean isLoadedInstreamAd(){ return true; }

    // 广告操作
    @Override public void showBannerAd(int index){}
    @Override public boolean onBackPressed(){ return false; }
    // 3rd splash
    @Override public void onConfigurationChangedSplash(Configuration newConfig){}
    @Override public void onResumeSplash(){}
    @Override public void onPauseSplash(){}
    @Override public void onStopSplash(){}
    @Override public void onRestartSplash(){}
    @Override public void showInsertFullAd(Activity activity, IAdAllCallBackListener callbackListener){}
    @Override public void showInstreamAd(Activity activity, IAdAllCallBackListener callbackListener){}

    @Override public void preloadVideo(){};
    @Override public boolean needPreloadVideo(){ return false;};
    @Override public void registVideoAdsState(IRewardAdsChanged rewardAdsChanged){}
    @Override public boolean videoHasLoaded() { return false; }

    // 3rd 个性推荐
    @Override public void setAdIndex(int i){}
    @Override public void setPersonalRecommend(boolean isEnabled, IPersonalRecommendListener iPersonalRecommendListener){}
    //endregion
    
}
