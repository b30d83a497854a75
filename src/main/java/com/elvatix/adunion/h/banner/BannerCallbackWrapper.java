/*
 * Wraps a caller's AdCallback so that each banner event is first written to the debug log and then
 * passed on unchanged. BannerPositionLoader builds one for each load and sends the final outcome
 * of its platform rotation through it.
 */
package com.elvatix.adunion.h.banner;

import android.view.View;

import lib.common.android.util.Logger;

import com.elvatix.adunion.base.AdHolder;
import com.elvatix.adunion.listener.AdCallback;

public class BannerCallbackWrapper extends AdHolder implements AdCallback {

    /**
     * May be null; every method checks it, so in that case events are only logged.
     */
    private AdCallback callback;

    public BannerCallbackWrapper(AdCallback adCallback) {
        this.callback = adCallback;
    }

    @Override
    public void onFailed(String msg) {
        // The failure text is logged as received, so the log shows the same message the caller
        // gets.
        Logger.debug("au4399-banner", msg);
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    @Override
    public void onLoaded(View view) {
        Logger.debug("au4399-banner", "Banner ad loaded");
        if (callback != null) {
            callback.onLoaded(view);
        }
    }

    @Override
    public void onClicked() {
        Logger.debug("au4399-banner", "Banner ad clicked");
        if (callback != null) {
            callback.onClicked();
        }
    }

    @Override
    public void onClosed() {
        Logger.debug("au4399-banner", "Banner ad closed");
        if (callback != null) {
            callback.onClosed();
        }
    }
}
