// Stand-in for the NGA ad SDK (an ad service that cannot be had here).
package cn.sirius.nga.config;

/**
 * What the app lets the ad SDK know about the device and the player.
 */
public interface NGCustomController {
    String getAndroidId();

    boolean isProgrammaticRecommend();
}
