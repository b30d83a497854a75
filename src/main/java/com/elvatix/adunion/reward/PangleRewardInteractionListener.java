/*
 * Receives playback events for one loaded reward ad and forwards show, bar click, close and video
 * error to the owning ad's proxy. It reaches that proxy through the load listener that attached
 * it. On close it clears the stored ad and posts a PangleRewardCloseTask to reload.
 */
package com.elvatix.adunion.reward;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elvatix.adunion.message.ErrorMessages;

import lib.common.android.util.Logger;
import lib.support.common.util.ThreadUtils;

class PangleRewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

    /**
     * Link back to the load listener, which holds the owning ad and the position to reload.
     */
    final PangleRewardLoadListener loadListener;

    PangleRewardInteractionListener(PangleRewardLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onSkippedVideo() {
    }
    ///------------------激励视频回调

    @Override
    public void onAdShow() {
        loadListener.rewardAd.callbackProxy.onShow();
    }

    @Override
    public void onAdVideoBarClick() {
        // A click on the video bar is reported as an ordinary click.
        loadListener.rewardAd.callbackProxy.onClick();
    }

    @Override
    public void onAdClose() {
        loadListener.rewardAd.callbackProxy.onClose();
        // A shown ad is spent: showAd reports not ready until the reload arrives.
        loadListener.rewardAd.ttRewardVideoAd = null;
        // The reload is posted instead of running inside the SDK's close callback.
        ThreadUtils.post(new PangleRewardCloseTask(this));
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {
        // Reported through onError, so RewardVideoLoader counts a playback error as a unit
        // failure.
        String errorMessage = ErrorMessages.loadFailureMessage("Reward Video", "Video Error");
        Logger.info(PangleRewardAd.TAG, errorMessage);
        loadListener.rewardAd.callbackProxy.onError(errorMessage);
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        // A valid reward arrival, not video completion, is what marks the ad as rewarded.
        if (isRewardValid) {
            loadListener.rewardAd.callbackProxy.onVideoAdComplete();
        }
    }

}
