package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/**
 * A stand-in of the GDT SDK's banner listener.
 */
public interface UnifiedBannerADListener {
    void onADReceive();

    void onADClosed();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onNoAD(AdError adError);
}
