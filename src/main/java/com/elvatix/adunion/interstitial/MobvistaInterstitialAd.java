/*
 * Loads and shows an MBridge new-interstitial ad and forwards its callbacks to the shared proxy.
 * Every doLoad builds a fresh MBNewInterstitialHandler from the position's placementId and unitId,
 * attaches a listener, starts the load and reports the request. show checks the SDK class and the
 * handler's isReady before posting the show call through ThreadUtils.
 */
package com.elvatix.adunion.interstitial;

import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;
import lib.support.common.util.ThreadUtils;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.message.ErrorMessages;

public class MobvistaInterstitialAd extends BaseInterstitialAd {


    private MBNewInterstitialHandler mobvistaAd;


    @Override
    public void show() {

        if (ReflectUtils.isClassMissing("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial",
                    ErrorMessages.missingSdkMessage("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")));
            return;
        }

        // Readiness comes from the SDK's isReady, not from a local flag as in the GDT
        // implementation.
        if (mobvistaAd == null || !mobvistaAd.isReady()) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial", "AD not ready now!"));
            return;
        }

        // The checks above run on the calling thread, while the show call itself runs in the
        // posted Runnable.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                mobvistaAd.show();
            }
        });


    }

    @Override
    protected void doLoad() {

        if (ReflectUtils.isClassMissing("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial",
                    ErrorMessages.missingSdkMessage("com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler")));
            return;
        }

        // Cleared before the new handler exists; onResourceLoadSuccess forwards a load only while
        // this shared flag is false.
        loading.set(false);
        // Replaces any previous handler, so a show after a new doLoad depends on the new handler's
        // readiness.
        mobvistaAd = new MBNewInterstitialHandler(activity, adPosition.placementId, adPosition.unitId);
        mobvistaAd.setInterstitialVideoListener(new NewInterstitialListener() {
            // Campaign arrival is ignored; loaded is signalled only once the resources finish in
            // onResourceLoadSuccess.
            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                if (loading.get()) {
                    return;
                }
                callback.onAdLoaded();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                // Load and show failures both reach onAdError; the "onResourceLoadFail" or
                // "onShowFail" prefix tells them apart.
                String errorMessage = ErrorMessages.loadFailureMessage("Interstitial", "onResourceLoadFail: " + errorMsg);
                Logger.info(TAG, errorMessage);
                callback.onAdError(errorMessage);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                callback.onAdShow();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                callback.onAdClosed();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                String errorMessage = ErrorMessages.loadFailureMessage("Interstitial", "onShowFail: " + errorMsg);
                Logger.info(TAG, errorMessage);
                callback.onAdError(errorMessage);
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                callback.onAdClicked();
            }

            // Reward, end card and video-complete callbacks are not forwarded.
            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }
        });
        mobvistaAd.load();

        // Reported right after load is started, whatever its outcome.
        AdEventReporter.reportRequest(adPosition, "3");
    }

    private static final String TAG = "MobvistaInterstitial";

}
