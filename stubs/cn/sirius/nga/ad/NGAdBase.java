// Stand-in for the NGA ad SDK (an ad service that cannot be had here).
package cn.sirius.nga.ad;

public class NGAdBase {
    /**
     * Result of loading a reward video.
     */
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(NGRewardVideoAd ad);

        void onRewardVideoCached(NGRewardVideoAd ad);
    }
}
