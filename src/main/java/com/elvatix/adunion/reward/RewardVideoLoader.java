/*
 * Rotates reward video loading across the ad units of one position through RotationStrategy. The
 * public loadAd keeps the activity weakly, creates a fresh RewardCallbackProxy and starts at the
 * current index. The per-unit loadAd creates the platform ad, reports a request and loads it with
 * an inner callback. Every platform error, including errors raised while showing, counts as an
 * attempt, and at count the error goes to the listener. RewardVideoManager keeps one loader per
 * position ID.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.elvatix.adunion.base.RotationStrategy;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.sdk.model.AdPositionMeta;
import com.elvatix.adunion.core.report.AdEventReporter;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.listener.RewardCallback;

import java.lang.ref.WeakReference;

import lib.support.common.util.RotationLogger;

public class RewardVideoLoader extends RotationStrategy {

    private static final String TAG = "c";
    /**
     * Position of the last created ad, passed to it again by showAd.
     */
    private AdPosition adInfo;
    /**
     * Last created platform ad, replaced on each unit attempt and not cleared on failure.
     */
    protected RewardAd ad;
    private WeakReference<Activity> activityRef;
    /**
     * Replaced by every public loadAd call; the per-unit loadAd needs it to be set.
     */
    private RewardCallbackProxy callback;

    public RewardVideoLoader(AdPositionMeta meta) {
        super(meta);
    }

    @Override
    protected void loadAd(final AdPosition adPosition) {
        callback.setAdUnit(adPosition);
        adInfo = adPosition;
        ad = RewardVideoFactory.getInstance().createAd(adPosition);
        if (ad == null) {//platform not supported currently
            onUnitFailed(adPosition, ErrorMessages.platformNotFoundMessage(adPosition.platform));
            return;
        }

        // Reported once creation has succeeded but before the activity check, so a collected
        // activity still counts as a request.
        AdEventReporter.reportRequest(adPosition, "5");
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            callback.onError("The parameter cannot be null");
            return;
        }

        ad.loadAd(activity, adPosition, new RewardCallback() {
            @Override
            public void onShow() {
                callback.onShow();
            }

            @Override
            public void onError(String message) {
                onUnitFailed(adPosition, message);
            }

            @Override
            public void onLoad() {
                // Marks the position active only once an ad has actually loaded; close and error
                // stop it again.
                start();
                callback.onLoad();
                // A success resets the failure count for the next round.
                attempts = 0;
                RotationLogger.logSuccess(TAG, adPosition);
            }

            @Override
            public void onClose() {
                stop();
                callback.onClose();
            }

            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onVideoAdComplete() {
                // Forwarding completion sets the proxy's flag, which decides whether the next
                // close is reported.
                callback.onVideoAdComplete();
            }
        });
    }

    /** A unit that failed to load, or whose ad cannot be created: the next unit is tried. */
    private void onUnitFailed(AdPosition adPosition, String message) {
        stop();
        attempts++;
        RotationLogger.logFailure(TAG, attempts, index, adPosition, message);
        // Example: with count 2, the first failure advances to the next unit and the second
        // reports the error and resets attempts to 0.
        if (attempts >= count) { // if has reached the count ,report error directly
            callback.onError(message);
            attempts = 0;
        } else {//try the next one
            advance();
        }
    }

    public void showAd(Activity activity) {
        if (ad != null) {
            // The platform ad receives the position it was created for.
            ad.showAd(activity, adInfo);
        } else {
            callback.onError("AD not ready now!");
        }
    }

    public void loadAd(Activity activity, RewardCallback listener) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = new RewardCallbackProxy();
        this.callback.setListener(listener);
        if (position == null) {
            callback.onError("Can not load ad,please check the posId is correct");
            return;
        }
        if (hasAdUnits()) {
            // Resumes from the unit the strategy last reached, not from the first unit.
            loadAt(index);
        } else {
            callback.onError("Not found the target ad platform");
        }
    }
}
