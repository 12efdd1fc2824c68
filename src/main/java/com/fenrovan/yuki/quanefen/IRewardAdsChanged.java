package com.fenrovan.yuki.quanefen;

/**
 * Listener for changes to the reward video state.
 */
public interface IRewardAdsChanged {
}
