/*
 * Relays one ad's events to a wrapped listener. Each callback logs, reports the event for adUnit
 * when reportEnabled is set, and posts the listener call through ThreadUtils. Only show, error,
 * click and an unskipped completion are reported; loaded and close never are. Each adapter owns a
 * reporting instance whose listener is the strategy's inner listener, and that listener feeds the
 * strategy's non-reporting instance, which wraps the app's listener, so app callbacks pass through
 * two posts.
 */
package com.elvatix.adunion.fullscreen;

import lib.support.common.util.ThreadUtils;
import lib.common.android.util.Logger;

import com.elvatix.adunion.base.AdHolder;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.listener.AdEventListener;

/**
 * 全屏视频广告监听代理
 * 使用代理类进行回调
 *
 */
public class FullScreenListenerProxy extends AdHolder implements AdEventListener {
    private static final String TAG = "adkit-fullscreen-video";
    private AdEventListener listener;

    /**
     * Leaves reportEnabled false; FullScreenStrategy uses this form, so events that the adapter's
     * proxy already reported are not reported again.
     */
    public FullScreenListenerProxy() {
        super();
    }

    public FullScreenListenerProxy(boolean reportEnabled) {
        super(reportEnabled);
    }

    @Override
    public void onShow() {
        Logger.debug(TAG, "full screen video ad show");
        if (reportEnabled) {
            AdEventReporter.reportShow(adUnit, "6");
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, so whichever listener is set at
                // that moment is called; if none is set, the event is dropped after logging.
                if (listener != null) {
                    listener.onShow();
                }
            }
        });

    }

    @Override
    public void onError(final String msg) {
        // At the adapter level, every failing unit is reported and forwarded here, even when the
        // strategy then goes on to try another unit.
        Logger.debug(TAG, "full screen :" + msg);
        if (reportEnabled) {
            AdEventReporter.reportError(adUnit, "6");
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(msg);
                }
            }
        });
    }

    @Override
    public void onLoaded() {
        Logger.debug(TAG, "full screen video ad loaded");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    @Override
    public void onClose() {
        Logger.debug(TAG, "full screen video ad closed");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    @Override
    public void onComplete(final boolean skipped) {
        Logger.debug(TAG, "full screen video ad complete (skipped = " + skipped + ")");
        // Only a video played to the end is reported; both platforms pass true when it was skipped.
        if (!skipped && reportEnabled) {
            AdEventReporter.reportComplete(adUnit, "6");
        }

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(skipped);
                }
            }
        });
    }

    @Override
    public void onAdVideoBarClick() {
        Logger.debug(TAG, "full screen video ad clicked");
        if (reportEnabled) {
            AdEventReporter.reportClick(adUnit, "6");
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        });
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }
}
