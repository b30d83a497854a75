/*
 * Adapter that loads and shows full-screen video through UnifiedInterstitialAD and turns its
 * callbacks into proxy events. doLoad creates a new ad object for each load, and onADReceive
 * attaches the media listener. onVideoCached reports loaded; exposure, click and close map to
 * show, click and close; video completion maps to an unskipped completion. Closing an ad starts
 * the next load at once, so the adapter keeps refilling itself.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;

import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通 全屏视频
 */
public class GdtFullScreenAd extends BaseFullScreenAd implements UnifiedInterstitialADListener,
        UnifiedInterstitialMediaListener {
    private UnifiedInterstitialAD interstitialAd;

    @Override
    public void show(Activity activity, AdPosition adUnit) {
        // When ReflectUtils reports the SDK class missing, the error goes to the proxy and no SDK
        // call is made.
        if (ReflectUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Full Screen Video", ErrorMessages.missingSdkMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
        } else if (interstitialAd == null) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Full Screen Video", "AD not ready now!"));
        } else {
            // An ad that fails isValid is not shown and produces an error instead.
            if (interstitialAd.isValid()) {
                interstitialAd.showFullScreenAD(activity);
            } else {
                callbackProxy.onError(ErrorMessages.loadFailureMessage("Full Screen Video", "广告素材未缓存成功！"));
            }

        }
    }

    @Override
    protected void doLoad() {
        if (ReflectUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            callbackProxy.onError(ErrorMessages.loadFailureMessage("Full Screen Video", ErrorMessages.missingSdkMessage("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }
        // Each load replaces interstitialAd, so show always acts on the newest ad object; this
        // adapter is its listener.
        interstitialAd = new UnifiedInterstitialAD(activity, adUnit.unitId, this);
        configureVideo();
        interstitialAd.loadFullScreenAD();
    }

    private void configureVideo() {
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(0)
                .build();
        interstitialAd.setVideoOption(option);
        interstitialAd.setMaxVideoDuration(30);
    }

    @Override
    public void onADReceive() {
        // Media callbacks such as onVideoComplete and onVideoError reach this adapter only after
        // this attachment.
        interstitialAd.setMediaListener(this);
    }

    @Override
    public void onVideoCached() {
        // Loaded is signalled when the video is cached rather than when the ad is received, so the
        // strategy turns active only after caching.
        callbackProxy.onLoaded();
    }

    @Override
    public void onNoAD(AdError adError) {
        // Both this callback and onVideoError feed the proxy's onError; the strategy treats that
        // as a unit failure and may respond by loading the next unit.
        if (adError != null) {
            String msg = ErrorMessages.loadFailureWithCodeMessage("Full Screen Video", adError.getErrorCode(), adError.getErrorMsg());
            Logger.info("GDTFullScreenVideoAd", msg);
            callbackProxy.onError(msg);
        } else {
            callbackProxy.onError("no ad filling");
        }
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {
        callbackProxy.onShow();
    }

    @Override
    public void onADClicked() {
        callbackProxy.onAdVideoBarClick();
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        // Close is posted on toward the strategy, which marks itself inactive. The reload that
        // starts right after does not pass through FullScreenStrategy.loadAd, which reports the
        // other requests, so its request is reported here. The reload's onVideoCached later marks
        // the strategy active again.
        callbackProxy.onClose();
        doLoad();
        AdEventReporter.reportRequest(adUnit, "6");
    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long videoDuration) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {
        // Reaching the end is passed as false (not skipped), which the proxy reports as a completion.
        callbackProxy.onComplete(false);
    }

    @Override
    public void onVideoError(AdError adError) {
        if (adError != null) {
            String msg = ErrorMessages.loadFailureWithCodeMessage("Full Screen Video", adError.getErrorCode(), adError.getErrorMsg());
            Logger.info("GDTFullScreenVideoAd", msg);
            callbackProxy.onError(msg);
        } else {
            callbackProxy.onError("no ad filling");
        }
    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }
}
