/*
 * Adapts RewardVideoAD to the reward callback proxy. loadAdImpl checks that the SDK class exists,
 * builds a new RewardVideoAD with this object as its listener and requests an ad. SDK callbacks
 * map onto proxy events: onVideoCached as load, onADExpose as show and onReward as completion.
 * After a close it posts a reload of the same object and reports a request, so a later show can
 * find an ad ready. showAd refuses when no object exists or isValid is false.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.message.ErrorMessages;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import lib.common.android.util.ReflectUtils;
import lib.common.android.util.Logger;
import lib.support.common.util.ThreadUtils;

public class GdtRewardAd extends BaseRewardAd implements RewardVideoADListener {
    private static final String TAG = "b$d";
    /**
     * Replaced on each loadAdImpl and reused by the reload posted after a close.
     */
    private RewardVideoAD rewardVideoAd;


    @Override
    public void showAd(Activity activity, AdPosition adSlotInfo) {

        if (rewardVideoAd == null) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", "AD not ready now!"));
            return;

        }

        if (rewardVideoAd.isValid()) {//判断广告是否有效
            // A valid ad that has already been shown returns silently, with no error and no show.
            if (!rewardVideoAd.hasShown()) {
                rewardVideoAd.showAD(activity);
            }
            return;
        }

        callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", "广告素材未缓存成功！"));
    }


    @Override
    protected void loadAdImpl() {
        // Checked reflectively so that the constructor below only runs when the SDK class is on
        // the classpath.
        if (ReflectUtils.isClassMissing("com.qq.e.ads.rewardvideo.RewardVideoAD")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", ErrorMessages.missingSdkMessage("com.qq.e.ads.rewardvideo.RewardVideoAD")));
            return;
        }
        rewardVideoAd = new RewardVideoAD(activity, adSlotInfo.unitId, this);
        rewardVideoAd.loadAD();
    }


    @Override
    public void onADClick() {
        callbackProxy.onClick();
    }

    @Override
    public void onADClose() {
        callbackProxy.onClose();
        // The reload is posted through ThreadUtils instead of running inside the SDK's close
        // callback.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    rewardVideoAd.loadAD();
                    // The reload is reported here because RewardVideoLoader reports only the first
                    // request of a load.
                    AdEventReporter.reportRequest(adSlotInfo, "5");
                }
            }
        });
    }

    @Override
    public void onADExpose() {
        callbackProxy.onShow();
    }//广告被曝光时回调

    @Override
    public void onADLoad() {
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onError(AdError adError) {
        // A null error object is reported with a generic no-fill message and without logging.
        if (adError != null) {
            String errorMessage = ErrorMessages.loadFailureWithCodeMessage("Reward Video", adError.getErrorCode(), adError.getErrorMsg());
            Logger.info(TAG, errorMessage);
            // 请求失败回调
            callbackProxy.onError(errorMessage);
        } else {
            callbackProxy.onError("no ad filling");
        }
    }

    @Override
    public void onReward(Map<String, Object> map) {
        // Completion sets the proxy's rewarded flag, so the following close is not reported as a
        // close without reward.
        callbackProxy.onVideoAdComplete();
    }

    @Override
    public void onVideoCached() {
        callbackProxy.onLoad();
    }

    @Override
    public void onVideoComplete() {

    }
}
