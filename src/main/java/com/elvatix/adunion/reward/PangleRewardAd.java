/*
 * Loads reward videos through TTAdNative. loadAdImpl checks two SDK classes, creates a TTAdNative
 * from the activity and calls requestAd. requestAd builds an AdSlot and passes a
 * PangleRewardLoadListener, which stores the loaded ad back into ttRewardVideoAd. showAd plays
 * that stored ad, and PangleRewardCloseTask calls requestAd again after a close.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.message.ErrorMessages;

import lib.common.android.util.ReflectUtils;

/**
 * Pangle 激励视频
 */
public class PangleRewardAd extends BaseRewardAd {

    static final String TAG = "b$g";
    /**
     * Recreated on each load; requestAd needs it, so requestAd only works after loadAdImpl has run
     * once.
     */
    private TTAdNative ttAdNative = null;
    /**
     * Package-private so the listener classes can set it on load and clear it on close; null
     * before the first load callback.
     */
    TTRewardVideoAd ttRewardVideoAd;

    /**
     * Each call creates a new load listener bound to the given position, which the close task
     * later reuses to reload.
     */
    final void requestAd(AdPosition adPosition) {
        // Apart from the code ID, the slot parameters are fixed for every request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPosition.unitId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")
                .build();
        //请求广告
        ttAdNative.loadRewardVideoAd(adSlot, new PangleRewardLoadListener(this, adPosition));
    }

    @Override
    public void showAd(Activity activity, AdPosition adSlotInfo) {
        // The ad is stored when it loads, before it is cached, so a show can happen before the
        // listener has heard onLoad.
        if (ttRewardVideoAd != null) {
            ttRewardVideoAd.showRewardVideoAd(activity);
        } else {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", "AD not ready now!"));
        }
    }

    @Override
    protected void loadAdImpl() {
        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }
        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Reward Video", ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }

        //创建TTAdNative对象,用于调用广告请求接口
        ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        requestAd(adSlotInfo);
    }
}
