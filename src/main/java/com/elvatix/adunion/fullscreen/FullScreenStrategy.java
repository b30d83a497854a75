/*
 * Rotates one position's ad units for full-screen video. startLoading records the activity,
 * orientation and app listener; loadAt then sends the current unit to loadAd, which gets an
 * adapter from FullScreenAdFactory and loads through it. A failed unit moves on to the next one,
 * and only the last unit's failure reaches the app. A successful load marks the strategy active
 * and a close marks it inactive; showAd hands display to the last adapter created. startLoading
 * must run before any load, because loadAd uses the proxy and activity it sets.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import lib.support.common.util.RotationLogger;

import com.elvatix.adunion.base.RotationStrategy;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.sdk.model.AdPositionMeta;
import com.elvatix.adunion.listener.AdEventListener;

import java.lang.ref.WeakReference;

/**
 * 全屏视频的播放策略
 */

public class FullScreenStrategy extends RotationStrategy {
    private static final String TAG = "c";
    private FullScreenListenerProxy proxy;
    /**
     * Held weakly, so the strategy, which the singleton manager keeps per id, does not keep the
     * Activity reachable; once the Activity is collected, loadAd reports an error.
     */
    private WeakReference<Activity> activityRef;

    protected int orientation;
    protected FullScreenCallback adapter;
    private AdPosition adUnit;

    public FullScreenStrategy(AdPositionMeta position) {
        super(position);
    }

    @Override
    protected void loadAd(final AdPosition adUnit) {
        proxy.setAdUnit(adUnit);
        this.adUnit = adUnit;

        adapter = FullScreenAdFactory.getInstance().create(adUnit);
        if (adapter == null) {
            onUnitFailed(adUnit, ErrorMessages.platformNotFoundMessage(adUnit.platform));
            return;
        }

        if (activityRef == null || activityRef.get() == null) {
            proxy.onError("The parameter cannot be null");
            return;
        }
        AdEventReporter.reportRequest(adUnit, "6");
        Activity activity = activityRef.get();
        // The inner listener reads the proxy field when it is called, so events from an earlier
        // load reach the proxy set by the latest startLoading.
        adapter.load(activity, adUnit, orientation, new AdEventListener() {
            @Override
            public void onShow() {
                proxy.onShow();
            }

            @Override
            public void onError(String msg) {
                onUnitFailed(adUnit, msg);
            }

            @Override
            public void onLoaded() {
                proxy.onLoaded();
                start();
                RotationLogger.logSuccess(TAG, adUnit);
            }

            @Override
            public void onClose() {
                stop();
                proxy.onClose();
            }

            @Override
            public void onComplete(boolean skipped) {
                proxy.onComplete(skipped);
            }

            @Override
            public void onAdVideoBarClick() {
                proxy.onAdVideoBarClick();
            }
        });
    }

    /** A unit that failed to load, or whose ad cannot be created: the next unit is tried. */
    private void onUnitFailed(AdPosition adUnit, String msg) {
        stop();
        RotationLogger.logFailure(TAG, attempts, index, adUnit, msg);
        // With count 3, failures at index 0 and 1 advance to units 1 and 2. A failure at index 2
        // sends the message to the app and resets index to 0, so the next startLoading begins
        // again from the first unit.
        if (index >= (count - 1)) {
            proxy.onError(msg);
            index = 0;
        } else {
            advance();
        }
    }

    public void showAd(Activity activity) {
        if (adapter != null) {
            adapter.show(activity, adUnit);
        } else {
            proxy.onError("AD not ready now!");
        }
    }

    /**
     * 开始加载广告
     *
     * @param activity activity
     * @param orientation 横屏/竖屏
     * @param listener 广告监听句柄
     */
    public void startLoading(Activity activity, int orientation, AdEventListener listener) {
        activityRef = new WeakReference<>(activity);
        proxy = new FullScreenListenerProxy();
        proxy.setListener(listener);
        this.orientation = orientation;
        if (position == null) {
            proxy.onError("Can not load ad,please check the posId is correct");
            return;
        }

        if (hasAdUnits()) {
            loadAt(index);
        } else {
            proxy.onError("Not found the target ad platform");
        }
    }
}
