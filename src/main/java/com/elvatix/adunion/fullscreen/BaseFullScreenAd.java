/*
 * Shared load path for the platform adapters. load stores the activity, unit and orientation and
 * points the reporting proxy at the caller's listener and unit. It then either rejects a
 * too-frequent request or hands off to the subclass's doLoad.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import com.elvatix.adunion.core.base.AdBase;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.listener.AdEventListener;

public abstract class BaseFullScreenAd extends AdBase implements FullScreenCallback {
    /**
     * Created with reporting on, so every subclass reports show, error, complete and click events
     * for adUnit.
     */
    protected FullScreenListenerProxy callbackProxy = new FullScreenListenerProxy(true);
    protected AdPosition adUnit;
    protected Activity activity;
    protected int orientation;

    @Override
    public void load(Activity activity, AdPosition adUnit, int orientation, AdEventListener listener) {
        callbackProxy.setListener(listener);
        callbackProxy.setAdUnit(adUnit);
        this.adUnit = adUnit;
        this.activity = activity;
        this.orientation = orientation;

        if (isFrequentRequest(adUnit.intervalMillis)) {
            listener.onError(ErrorMessages.frequentRequestMessage(adUnit.intervalMillis));
        } else {
            doLoad();
        }
    }

    protected abstract void doLoad();
}
