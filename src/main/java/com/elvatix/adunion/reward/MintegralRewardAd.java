/*
 * Wraps MBRewardVideoHandler for reward videos. loadAdImpl creates the handler once per instance
 * from the placement and unit IDs, installs a fresh listener on every load and calls load.
 * Callbacks map onto proxy events, with video load success as load and video complete as reward.
 * On close it posts a reload and reports a request. showAd checks again that the SDK class exists
 * before showing.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.message.ErrorMessages;

import lib.common.android.util.ReflectUtils;
import lib.common.android.util.Logger;
import lib.core.android.util.ObjectUtils;
import lib.support.common.util.ThreadUtils;

/**
 * Mintegral 激励视频
 */
public class MintegralRewardAd extends BaseRewardAd {
    private static final String TAG = "b$e";
    /**
     * Created on the first load and kept afterwards, so IDs carried by a later position are never
     * applied to it.
     */
    private MBRewardVideoHandler mbRewardHandler;

    @Override
    public void showAd(Activity activity, AdPosition adSlotInfo) {
        // The class check is repeated so that a missing SDK is reported as such rather than as not
        // ready.
        if (ReflectUtils.isClassMissing("com.mbridge.msdk.out.MBRewardVideoHandler")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", ErrorMessages.missingSdkMessage("com.mbridge.msdk.out.MBRewardVideoHandler")));
            return;
        }

        if (ObjectUtils.isNotNull(mbRewardHandler)) {
            mbRewardHandler.show("1");
        } else {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", "AD not ready now!"));
        }
    }

    @Override
    protected void loadAdImpl() {
        if (ReflectUtils.isClassMissing("com.mbridge.msdk.out.MBRewardVideoHandler")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", ErrorMessages.missingSdkMessage("com.mbridge.msdk.out.MBRewardVideoHandler")));
            return;
        }

        if (mbRewardHandler == null) {
            mbRewardHandler = new MBRewardVideoHandler(activity, adSlotInfo.placementId, adSlotInfo.unitId);
        }

        // Each load replaces the previous listener; the callbacks read the fields at the time they
        // run, not values captured at load.
        mbRewardHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                callbackProxy.onLoad();
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorInfo) {
                String errorMessage = ErrorMessages.loadFailureMessage("Reward Video", errorInfo);
                Logger.info(TAG, errorMessage);
                callbackProxy.onError(errorMessage);

            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                callbackProxy.onShow();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                callbackProxy.onClose();
                // Reload after close is posted, and the handler is reused with the IDs it was
                // created with.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mbRewardHandler != null) {
                            mbRewardHandler.load();
                            AdEventReporter.reportRequest(adSlotInfo, "5");
                        }
                    }
                });
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String errorInfo) {
                // Show failures go through onError like load failures, so RewardVideoLoader counts
                // them as unit failures and advances to the next unit.
                String errorMessage = ErrorMessages.loadFailureMessage("Reward Video", errorInfo);
                Logger.info(TAG, errorMessage);
                callbackProxy.onError(errorMessage);
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                // Video completion counts as the reward and suppresses the close report in the
                // proxy.
                callbackProxy.onVideoAdComplete();
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                callbackProxy.onClick();
            }
        });
        mbRewardHandler.load();
    }

}
