// Stand-in for the NGA ad SDK (an ad service that cannot be had here).
// init and start answer at once; a loaded reward video plays through to its reward.
package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;

import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;

public class NGAdSdk {
    private static NGAdConfig config;
    private static boolean ready;

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, NGAdConfig adConfig, Callback callback) {
        // Any non-empty app id is accepted here without being checked against an ad account; only
        // a null or empty id fails, with code -1.
        if (adConfig.getAppId() == null || adConfig.getAppId().isEmpty()) {
            callback.fail(-1, "app id is empty");
            return;
        }
        config = adConfig;
        callback.success();
    }

    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(-2, "sdk not initialised");
            return;
        }
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }

    public static class AdManager {
        public AdNative createAdNative(Activity activity) {
            return new AdNative();
        }
    }

    public static class AdNative {
        public void loadRewardVideoAd(AdPlacement placement, NGAdBase.RewardVideoAdListener listener) {
            if (placement.getCodeId() == null || placement.getCodeId().isEmpty()) {
                listener.onError(-1, "code id is empty");
                return;
            }
            listener.onRewardVideoAdLoad(new NGRewardVideoAd(placement.getCodeId()));
        }
    }
}
