// Stand-in for the NGA ad SDK (an ad service that cannot be had here).
// A loaded ad plays through at once: shown, completed, reward verified, closed.
package cn.sirius.nga.ad;

import android.app.Activity;
import android.os.Bundle;

public class NGRewardVideoAd {
    private final String codeId;
    private final MediationManager mediationManager = new MediationManager();
    private RewardAdInteractionListener listener;

    public NGRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean rewardVerify, int rewardType, Bundle rewardBundle);

        void onSkippedVideo();
    }

    public static class MediationManager {
        private boolean destroyed;

        public boolean isReady() {
            return !destroyed;
        }

        public void destroy() {
            destroyed = true;
        }
    }

    public MediationManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener == null) return;
        Bundle reward = new Bundle();
        reward.putString("code_id", codeId);
        listener.onAdShow();
        listener.onVideoComplete();
        // The reward always arrives as verified, with type 0 and a bundle whose only entry is the
        // code id; no video is shown and the activity is ignored.
        listener.onRewardArrived(true, 0, reward);
        listener.onAdClose();
    }
}
