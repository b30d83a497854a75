/*
 * Loads and shows a TouTiao full-screen video ad as the interstitial. doLoad checks for two SDK
 * classes, creates a TTAdNative for the current activity and calls loadAd, which reports the
 * request and asks for a full-screen video. The returned ad is kept in fullScreenAd with an
 * interaction listener attached. Loaded is signalled once the ad is cached, and show displays it
 * once and then drops it.
 */
package com.elvatix.adunion.interstitial;

import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.message.ErrorMessages;

public class TouTiaoInterstitialAd extends BaseInterstitialAd {

    private static final String TAG = "b$f";

    private TTAdNative adNative = null;
    private TTFullScreenVideoAd fullScreenAd;

    /**
     * Attaches to the fullScreenAd field rather than to the ad argument, so the field must be
     * assigned before this is called, as onFullScreenVideoAdLoad does.
     */
    private void setAdListener(TTFullScreenVideoAd ad) {
        fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdEventReporter.reportExposure(adPosition, "3");
                callback.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onAdClicked();
            }

            @Override
            public void onAdClose() {
                callback.onAdClosed();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }

    private void loadAd(AdPosition adPosition) {

        AdEventReporter.reportRequest(adPosition, "3");

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPosition.unitId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .build();
        // Of the two onFullScreenVideoCached overloads, only the one with the ad argument signals
        // loaded.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                String errorMessage = ErrorMessages.loadFailureWithCodeMessage("Interstitial", code, message);
                Logger.info(TAG, errorMessage);
                callback.onAdError(errorMessage);
            }
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenAd = ad;
                setAdListener(ad);
            }
            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                callback.onAdLoaded();
            }
        });
    }

    @Override
    public void show() {

        // fullScreenAd is set as soon as the ad is returned, so show can go ahead before
        // onAdLoaded has been sent.
        if (fullScreenAd == null || activity == null) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial", "AD not ready now!"));
        } else {
            fullScreenAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Cleared after showing so the same ad cannot be shown twice; another doLoad is needed
            // first.
            fullScreenAd = null;
        }
    }

    @Override
    protected void doLoad() {

        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial",
                    ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }


        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial",
                    ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }

        // A new TTAdNative is created on every load, bound to the activity from that load.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        loadAd(adPosition);
    }
}
