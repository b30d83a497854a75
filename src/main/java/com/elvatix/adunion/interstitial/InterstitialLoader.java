/*
 * Rotates interstitial loading across the ad units of one position through RotationStrategy. The
 * public loadAd keeps the activity weakly, wraps the listener in a fresh InterstitialCallbackProxy
 * and starts at the current index. It must run before the per-unit loadAd, which uses that proxy.
 * The per-unit loadAd creates the platform ad through the factory and relays its callbacks. Each
 * failure raises attempts: below count the strategy advances to the next unit, and at count the
 * error reaches the listener and the counter resets.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.base.RotationStrategy;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.sdk.model.AdPositionMeta;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.listener.AdCallback;

import java.lang.ref.WeakReference;

import lib.support.common.util.RotationLogger;

public class InterstitialLoader extends RotationStrategy {

    private static final String TAG = "b";
    /**
     * Last created platform ad, replaced on each unit attempt and not cleared on error or close;
     * showAd uses whatever it holds.
     */
    InterstitialAdSource ad;
    /**
     * Held weakly so the loader does not keep the activity alive; a collected activity makes a
     * unit load report an error instead of loading.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Replaced by every public loadAd call and null before the first one.
     */
    private InterstitialCallbackProxy callback;

    public InterstitialLoader(AdPositionMeta meta) {
        super(meta);
    }

    @Override
    protected void loadAd(final AdPosition adPosition) {
        // Set before the ad is created so any error reported through the proxy carries this unit.
        callback.setAdUnit(adPosition);
        ad = InterstitialAdFactory.getInstance().createAd(adPosition);
        if (ad == null) {//platform not supported currently
            onUnitFailed(adPosition, ErrorMessages.platformNotFoundMessage(adPosition.platform));
            return;
        }

        Activity activity = activityRef == null ? null : activityRef.get();
        // A collected activity is reported straight to the proxy; it is not counted as a unit
        // failure and does not rotate.
        if (activity == null) {
            callback.onAdError("The parameter cannot be null");
            return;
        }

        ad.load(activity, adPosition, new AdCallback() {
            @Override
            public void onAdLoaded() {
                // Marks the position active only once an ad has actually loaded; close and error
                // stop it again.
                start();
                callback.onAdLoaded();
                // Resets the failure count so a later run of failures starts again from zero.
                attempts = 0;
                RotationLogger.logSuccess(TAG, adPosition);
            }

            @Override
            public void onAdShow() {
                callback.onAdShow();
            }

            @Override
            public void onAdClicked() {
                callback.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                stop();
                callback.onAdClosed();
            }

            @Override
            public void onAdError(String message) {
                onUnitFailed(adPosition, message);
            }
        });
    }

    /** A unit that failed to load, or whose ad cannot be created: the next unit is tried. */
    private void onUnitFailed(AdPosition adPosition, String message) {
        // Clears the active state that a successful load set, so a failed unit is never left
        // marked active.
        stop();
        attempts++;
        RotationLogger.logFailure(TAG, attempts, index, adPosition, message);
        // Example: with count 3 and every unit failing, the first two failures advance and the
        // third reports the error and resets attempts to 0, so the listener hears one error per
        // full round.
        if (attempts >= count) { // if has reached the count ,report error directly
            callback.onAdError(message);
            attempts = 0;
        } else {//try the next one
            advance();
        }
    }

    public void loadAd(Activity activity, AdCallback listener) {
        activityRef = new WeakReference<>(activity);
        this.callback = new InterstitialCallbackProxy();
        this.callback.setListener(listener);
        if (position == null) {
            callback.onAdError("Can not load ad,please check the posId is correct");
            return;
        }

        if (hasAdUnits()) {
            // Resumes from the unit the strategy last reached, not from the first unit.
            loadAt(index); // load starting from the current index
        } else {
            callback.onAdError("Not found the target ad platform");
        }
    }

    /**
     * ad is null until some unit has been attempted; in that case the error goes through the
     * proxy.
     */
    public void showAd() {
        if (ad != null) {
            ad.show();
        } else {
            callback.onAdError("AD not ready now!");
        }
    }

}
