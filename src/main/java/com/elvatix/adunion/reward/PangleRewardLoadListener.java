/*
 * Load-stage listener for one requestAd call. On load it stores the ad into the owning
 * PangleRewardAd and attaches an interaction listener. On cache it reports load to the proxy, and
 * errors are logged and reported.
 */
package com.elvatix.adunion.reward;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.message.ErrorMessages;

import lib.common.android.util.Logger;

class PangleRewardLoadListener implements TTAdNative.RewardVideoAdListener {

    final PangleRewardAd rewardAd;
    /**
     * Kept so that the reload after a close targets the same position.
     */
    final AdPosition adPosition;

    PangleRewardLoadListener(PangleRewardAd rewardAd, AdPosition adPosition) {
        this.rewardAd = rewardAd;
        this.adPosition = adPosition;
    }

    @Override
    public void onError(int code, String message) {
        String errorMessage = ErrorMessages.loadFailureWithCodeMessage("Reward Video", code, message);
        Logger.info(PangleRewardAd.TAG, errorMessage);
        rewardAd.callbackProxy.onError(errorMessage);
    }

    @Override
    public void onRewardVideoCached() {
    }

    //rewardVideoAd请求成功的回调
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        rewardAd.ttRewardVideoAd = ad;
        // The interaction listener is attached to each loaded ad, so its events reach this ad's
        // proxy.
        ad.setRewardAdInteractionListener(new PangleRewardInteractionListener(this));
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        rewardAd.callbackProxy.onLoad();
    }
}
