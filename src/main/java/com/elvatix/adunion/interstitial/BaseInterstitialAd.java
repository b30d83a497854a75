/*
 * Base for the interstitial implementations. load stores the listener, position and activity,
 * rejects requests made too soon after the last one, and otherwise hands off to the subclass's
 * doLoad.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.core.base.AdBase;
import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.message.ErrorMessages;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插屏广告基类
 */
public abstract class BaseInterstitialAd extends AdBase implements InterstitialAdSource {

    protected Activity activity;
    protected AdPosition adPosition;
    protected AtomicBoolean loading = new AtomicBoolean(false);
    protected InterstitialCallbackProxy callback = new InterstitialCallbackProxy(true);

    @Override
    public void load(Activity activity, AdPosition adUnit, AdCallback listener) {
        this.callback.setListener(listener);
        this.callback.setAdUnit(adUnit);

        this.adPosition = adUnit;
        this.activity = activity;
        // The fields are assigned first so that doLoad and later show calls see this request's
        // values; the frequent-request error goes straight to the listener instead of through the
        // proxy.
        if (isFrequentRequest(adUnit.intervalMillis)) {
            listener.onAdError(ErrorMessages.frequentRequestMessage(adUnit.intervalMillis));
            return;
        }
        doLoad();
    }

    protected abstract void doLoad();
}
