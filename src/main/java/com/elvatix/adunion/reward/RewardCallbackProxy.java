/*
 * Sits between the platform implementations and the app's RewardCallback. Each event is logged,
 * reported through AdEventReporter when reportEnabled is set (except load and completion), then
 * posted through ThreadUtils to the listener if one is set. rewardedFlag carries completion from
 * the reward to the close, so a close is reported only when no completion came first. BaseRewardAd
 * builds one with reporting on, and RewardVideoLoader uses the no-argument constructor.
 */
package com.elvatix.adunion.reward;

import com.elvatix.adunion.base.AdHolder;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.listener.RewardCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import lib.common.android.util.Logger;
import lib.support.common.util.ThreadUtils;

public class RewardCallbackProxy extends AdHolder implements RewardCallback {

    /**
     * Null until setListener runs; events arriving before then are dropped at posting time.
     */
    private RewardCallback listener;
    /**
     * Set by completion and cleared by every close.
     */
    protected AtomicBoolean rewardedFlag = new AtomicBoolean(false);

    public RewardCallbackProxy() {
    }

    public RewardCallbackProxy(boolean reportEnabled) {
        super(reportEnabled);
    }

    @Override
    public void onShow() {
        Logger.debug("au4399-reward-video", "video ad show");
        if (reportEnabled) {
            // adUnit is inherited and set through setAdUnit before loading.
            AdEventReporter.reportShow(adUnit, "5");
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
    }

    @Override
    public void onError(final String message) {
        Logger.debug("au4399-reward-video", message);
        if (reportEnabled) {
            AdEventReporter.reportError(adUnit, "5");
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    @Override
    public void onLoad() {
        Logger.debug("au4399-reward-video", "video ad loaded");
        // Load is logged and forwarded but never reported.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoad();
                }
            }
        });
    }

    @Override
    public void onClose() {
        Logger.debug("au4399-reward-video", "video ad closed");
        // Example: show, complete, close leaves the flag true, so no close is reported and it
        // resets; show then close leaves it false, so the close is reported.
        if (!rewardedFlag.get() && reportEnabled) {
            AdEventReporter.reportClose(adUnit, "5");
        }
        // Reset on every close so the next ad starts unrewarded.
        rewardedFlag.set(false);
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
    public void onClick() {
        Logger.debug("au4399-reward-video", "video ad clicked");
        if (reportEnabled) {
            AdEventReporter.reportClick(adUnit, "5");
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    @Override
    public void onVideoAdComplete() {
        Logger.debug("au4399-reward-video", "video ad complete");
        // Completion is not reported; it only sets the flag that the close check reads.
        rewardedFlag.set(true);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdComplete();
                }
            }
        });
    }

    public void setListener(RewardCallback listener) {
        this.listener = listener;
    }
}
