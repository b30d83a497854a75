/*
 * The shared front half of the platform banner classes. loadBanner keeps the activity weakly and
 * stores the position, rejects requests that come within the position's interval, and then hands
 * the callback to the subclass's loadAd. loadAd reads both back through getActivity and position.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;

import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.core.base.AdBase;

import java.lang.ref.WeakReference;

public abstract class BaseBannerAd extends AdBase implements BannerLoader {
    protected WeakReference<Activity> activityRef;
    protected AdPosition position;

    @Override
    public void loadBanner(Activity activity, AdPosition adPosition, AdCallback callback) {
        activityRef = new WeakReference<>(activity);
        // Set before the interval check because the failure message reads intervalMillis from it.
        this.position = adPosition;

        // check if the request is frequent
        if (isFrequentRequest(position.intervalMillis)) {
            callback.onFailed(ErrorMessages.frequentRequestMessage(position.intervalMillis));
            return;
        }

        loadAd(callback);
    }

    protected abstract void loadAd(AdCallback adCallback);




    public Activity getActivity() {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
            // A finishing activity counts as absent, so subclasses fail with "Activity is null"
            // instead of attaching a view to it.
            if (activity != null && activity.isFinishing()) {
                activity = null;
            }
        }
        return activity;
    }


}
