/*
 * Receives interstitial events from the platform implementations and relays each one to the
 * current listener through ThreadUtils.post, logging it first. The reportEnabled and adUnit values
 * used for click reporting are inherited from AdHolder; the interstitial classes construct the
 * proxy with reporting on.
 */
package com.elvatix.adunion.interstitial;

import lib.common.android.util.Logger;
import lib.support.common.util.ThreadUtils;

import com.elvatix.adunion.base.AdHolder;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.listener.AdCallback;

public class InterstitialCallbackProxy extends AdHolder implements AdCallback {

    public InterstitialCallbackProxy() {
    }

    public InterstitialCallbackProxy(boolean reportEnabled) {
        super(reportEnabled);
    }

    /**
     * Read inside each posted Runnable, so an event goes to whichever listener is set when the
     * Runnable runs, and is dropped if that listener is null.
     */
    private AdCallback listener;

    @Override
    public void onAdClicked() {

        Logger.debug("au4399-interstitial", "Interstitial ad clicked");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                    // Of the events in this class, only a click is reported, and only when a
                    // listener is present.
                    if (reportEnabled) {
                        AdEventReporter.reportClick(adUnit, "3");
                    }
                }
            }
        });
    }

    @Override
    public void onAdClosed() {
        Logger.debug("au4399-interstitial", "Interstitial ad closed");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    @Override
    public void onAdShow() {
        Logger.debug("au4399-interstitial", "Interstitial ad show");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    @Override
    public void onAdLoaded() {
        Logger.debug("au4399-interstitial", "Interstitial ad loaded");
        ThreadUtils.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void onAdError(final String message) {
        Logger.debug("au4399-interstitial", message);
        // message is final so the Runnable can capture it; it is logged before posting even when
        // no listener will receive it.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(message);
                }
            }
        });
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }
}
