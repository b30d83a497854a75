package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * A stand-in of the GDT SDK's interstitial video listener.
 */
public interface UnifiedInterstitialMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError adError);

    void onVideoPageOpen();

    void onVideoPageClose();
}
