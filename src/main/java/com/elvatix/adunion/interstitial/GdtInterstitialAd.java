/*
 * Loads and shows a GDT unified interstitial and forwards its events to the shared callback proxy.
 * The UnifiedInterstitialAD is created on the first doLoad and reused afterwards; each doLoad
 * reapplies the video options, starts a new load and reports the request. adReady becomes true
 * only in onRenderSuccess and is cleared on a new load, on failure and after every show attempt,
 * so one render permits one show.
 */
package com.elvatix.adunion.interstitial;

import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;

import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.message.ErrorMessages;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

public class GdtInterstitialAd extends BaseInterstitialAd {


    private UnifiedInterstitialAD gdtAd;

    /**
     * Written from the SDK callbacks and read in show.
     */
    private AtomicBoolean adReady = new AtomicBoolean(false);

    private void configureVideo() {
        // Applied before every loadAD; it needs gdtAd to exist, so doLoad calls it after the
        // creation block.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(0)
                .build();
        gdtAd.setVideoOption(videoOption);
        gdtAd.setMaxVideoDuration(30);
    }

    @Override
    public void show() {

        if (ReflectUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial",
                    ErrorMessages.missingSdkMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }

        // Even after a render an ad can still fail isValid below, which reports the material as
        // not cached instead of showing it.
        if (this.gdtAd == null || !adReady.get()) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial", "AD not ready now!"));
            return;
        }

        if (gdtAd == null || !gdtAd.isValid()) {
            String message = ErrorMessages.loadFailureMessage("Interstitial","广告素材未缓存成功！");
            Logger.info(TAG, message);
            callback.onAdError(message);
        } else {
            gdtAd.show();
        }
        // Cleared whether or not show ran, so the next show needs another successful render.
        adReady.set(false);
    }

    private static final String TAG = "b$c";

    @Override
    protected void doLoad() {

        if (ReflectUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            callback.onAdError(ErrorMessages.loadFailureMessage("Interstitial",
                    ErrorMessages.missingSdkMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }

        adReady.set(false);

        if (gdtAd == null) {
            // The listener reads adPosition and callback from the fields when each event fires, so
            // events follow the latest load's position, while the ad object keeps the activity and
            // unit id from its first creation.
            gdtAd = new UnifiedInterstitialAD(activity, adPosition.unitId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {

                }

                @Override
                public void onVideoCached() {
                }


                @Override
                public void onADOpened() {
                }

                @Override
                public void onADExposure() {
                    AdEventReporter.reportExposure(adPosition, "3");
                    callback.onAdShow();
                }

                @Override
                public void onADClicked() {

                    callback.onAdClicked();
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADClosed() {
                    callback.onAdClosed();
                }

                @Override
                public void onRenderSuccess() {
                    callback.onAdLoaded();
                    adReady.set(true);
                }

                @Override
                public void onRenderFail() {
                    String message = ErrorMessages.loadFailureMessage("Interstitial","Render Fail");
                    Logger.info(TAG, message);
                    callback.onAdError(message);
                    adReady.set(false);
                }

                @Override
                public void onNoAD(AdError adError) {
                    // A null error still clears adReady but sends no error to the listener.
                    if (adError != null) {
                        String message = ErrorMessages.loadFailureWithCodeMessage("Interstitial",
                                adError.getErrorCode(), adError.getErrorMsg());
                        Logger.info(TAG, message);
                        callback.onAdError(message);
                    }
                    adReady.set(false);
                }
            });
        }


        configureVideo();
        gdtAd.loadAD();

        // Reported after loadAD is called, and only when the SDK class was found.
        AdEventReporter.reportRequest(adPosition, "3");
    }


}
