/*
 * Tries each ad unit of one position in turn until a platform delivers a banner, using the index,
 * attempts and count kept by RotationStrategy. load stores the activity and a new
 * BannerCallbackWrapper, then starts at the current index. loadAd builds the platform loader
 * through BannerFactory and wraps its callback, so failures go to onUnitFailed and every other
 * event goes to the wrapper.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;
import android.view.View;

import lib.support.common.util.RotationLogger;

import com.elvatix.adunion.base.RotationStrategy;
import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.sdk.model.AdPositionMeta;
import com.elvatix.adunion.core.report.AdEventReporter;

import java.lang.ref.WeakReference;

/**
 * 按广告位依次尝试各平台加载横幅广告
 */
class BannerPositionLoader extends RotationStrategy {
    private static final String TAG = "d";


    /**
     * Held weakly; once the activity is collected, loadAd skips the platform call.
     */
    private WeakReference<Activity> activityRef;
    private BannerLoader banner;
    private BannerCallbackWrapper bannerCallback;


    public BannerPositionLoader(AdPositionMeta adPositionMeta) {
        super(adPositionMeta);
    }

    public void load(Activity activity, AdCallback adCallback) {
        activityRef = new WeakReference<>(activity);
        // Replaced on each load; the inner callbacks read this field when they fire, so events
        // from an earlier request reach the newest caller.
        bannerCallback = new BannerCallbackWrapper(adCallback);

        if (position == null) {
            bannerCallback.onFailed("Can not load ad,please check the posId is correct");
            return;
        }

        if (hasAdUnits()) {
            // Starts at the inherited index, which is not necessarily the first unit.
            loadAt(index);
        } else {
            bannerCallback.onFailed("Not found the target ad platform");
        }
    }


    @Override
    protected void loadAd(final AdPosition adPosition) {

        banner = BannerFactory.getInstance().createBanner(adPosition);
        if (banner == null) {
            onUnitFailed(adPosition, ErrorMessages.platformNotFoundMessage(adPosition.platform));
            return;
        }
        // 上报请求
        AdEventReporter.reportRequest(adPosition, "1");
        // If the activity has been collected, the request has still been reported, but no platform
        // call or callback follows.
        if (activityRef != null && activityRef.get() != null) {
            banner.loadBanner(activityRef.get(), adPosition, new AdCallback() {
                @Override
                public void onFailed(String msg) {
                    onUnitFailed(adPosition, msg);
                }

                @Override
                public void onLoaded(View view) {
                    bannerCallback.onLoaded(view);
                    // A success clears the failure count, so the next rotation gets its full
                    // number of tries.
                    attempts = 0;
                    RotationLogger.logSuccess(TAG, adPosition);
                }

                @Override
                public void onClicked() {
                    bannerCallback.onClicked();
                }

                @Override
                public void onClosed() {
                    bannerCallback.onClosed();
                }
            });
        }
    }

    /** A unit that failed to load, or whose banner cannot be created: the next unit is tried. */
    private void onUnitFailed(AdPosition adPosition, String msg) {
        attempts++;
        RotationLogger.logFailure(TAG, attempts, index, adPosition, msg);
        // Example: with count 3 and every unit failing, attempts reaches 1 and then 2 and the
        // rotation advances each time; at 3 the last unit's message goes to the caller and
        // attempts resets to 0.
        if (attempts >= count) {
            bannerCallback.onFailed(msg);
            attempts = 0;
            return;
        }
        advance();
    }

}
