package com.fenrovan.yuki.quanefen;

/**
 * Callbacks of one ad, whatever its format.
 */
public interface IAdAllCallBackListener {
    void onAdShow();
    void onAdFailed(String errCode);
    void onAdReady();
    void onAdClick();
    void onVideoPlayComplete();
    void onAdClose();
}
