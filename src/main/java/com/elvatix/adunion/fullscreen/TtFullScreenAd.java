/*
 * Adapter that loads and shows full-screen video through TTAdSdk and relays its callbacks to the
 * proxy. doLoad builds an AdSlot from the unit id and orientation and requests an ad. The loaded
 * ad is stored and given an interaction listener, but loaded is signalled only once the ad is
 * cached. Show, click, close, completion and skip map onto proxy events, and each close clears the
 * stored ad and posts a fresh load.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import lib.support.common.util.ThreadUtils;
import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.sdk.model.AdPosition;

/**
 * 穿山甲 全屏视频
 */
public class TtFullScreenAd extends BaseFullScreenAd {
    private static final String TAG = "b$f";
    private TTAdNative adNative;
    private TTFullScreenVideoAd fullScreenVideoAd;

    @Override
    public void show(Activity activity, AdPosition adUnit) {
        // Null until onFullScreenVideoAdLoad stores an ad; an ad that is stored but not yet cached
        // is still passed to the SDK here, since caching only triggers onLoaded.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        } else {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Full Screen Video", "AD not ready now!"));
        }
    }

    @Override
    protected void doLoad() {
        // Both class checks run before TTAdSdk is used; a missing class sends a load-failure
        // message to the proxy and ends this load.
        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Full Screen Video", ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }
        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Full Screen Video", ErrorMessages.missingSdkMessage("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }
        // A new TTAdNative is made from the stored activity on every load, including the reloads
        // posted after a close.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnit.unitId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                String errorMessage = ErrorMessages.loadFailureWithCodeMessage("Full Screen Video", code, msg);
                Logger.info(TAG, errorMessage);
                callbackProxy.onError(errorMessage);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Stored before any caching callback, so show can find it once the app hears
                // onLoaded.
                fullScreenVideoAd = ad;
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callbackProxy.onShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        callbackProxy.onAdVideoBarClick();
                    }

                    @Override
                    public void onAdClose() {
                        callbackProxy.onClose();
                        // A shown ad is spent: show reports not ready until the reload arrives.
                        fullScreenVideoAd = null;
                        // The reload is posted rather than run inside the close callback. Its
                        // request is reported here because it does not pass through
                        // FullScreenStrategy.loadAd.
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                doLoad();
                                AdEventReporter.reportRequest(adUnit, "6");
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        callbackProxy.onComplete(false);
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skip is passed as true, which the proxy does not report as a completion.
                        callbackProxy.onComplete(true);
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                // do nothing, if there are responsibilities here, handling at #onFullScreenVideoCached(TTFullScreenVideoAd)
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                callbackProxy.onLoaded();
            }
        });
    }
}
