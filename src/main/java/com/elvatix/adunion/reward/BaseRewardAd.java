/*
 * Shared load entry for reward video implementations. It records the listener and unit on the
 * proxy and stores the activity and position for subclasses. It then either rejects a too-frequent
 * request or delegates to loadAdImpl.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.elvatix.adunion.core.base.AdBase;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.listener.RewardCallback;

public abstract class BaseRewardAd extends AdBase implements RewardAd {

    protected Activity activity;
    protected AdPosition adSlotInfo;
    /**
     * Built with reporting on and kept for the life of the instance; each load only replaces its
     * listener and unit.
     */
    protected RewardCallbackProxy callbackProxy = new RewardCallbackProxy(true);

    @Override
    public void loadAd(Activity activity, AdPosition adSlotInfo, RewardCallback listener) {
        this.callbackProxy.setListener(listener);
        this.callbackProxy.setAdUnit(adSlotInfo);
        this.adSlotInfo = adSlotInfo;
        this.activity = activity;
        // A rejection goes to the raw listener rather than the proxy, so it is neither reported
        // nor posted through ThreadUtils.
        if (isFrequentRequest(adSlotInfo.intervalMillis)) {
            listener.onError(ErrorMessages.frequentRequestMessage(adSlotInfo.intervalMillis));
        } else {
            loadAdImpl();
        }
    }

    /**
     * Runs after activity and adSlotInfo have been set, and may read both.
     */
    protected abstract void loadAdImpl();
}
