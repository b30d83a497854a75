package com.elvatix.adunion.h.banner;

import android.view.View;

import lib.core.android.util.LogUtils;

import com.elvatix.adunion.base.AdHolder;
import com.elvatix.adunion.listener.AdCallback;

/**
 * Logs every event under one tag and forwards it only when a caller callback exists.
 */
public class BannerCallbackWrapper extends AdHolder implements AdCallback {

    private AdCallback callback;

    public BannerCallbackWrapper(AdCallback adCallback) {
        this.callback = adCallback;
    }

    @Override
    public void onFailed(String msg) {
        LogUtils.debug("au4399-banner", msg);
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    @Override
    public void onLoaded(View view) {
        LogUtils.debug("au4399-banner", "Banner ad loaded");
        if (callback != null) {
            callback.onLoaded(view);
        }
    }

    @Override
    public void onClicked() {
        LogUtils.debug("au4399-banner", "Banner ad clicked");
        if (callback != null) {
            callback.onClicked();
        }
    }

    @Override
    public void onClosed() {
        LogUtils.debug("au4399-banner", "Banner ad closed");
        if (callback != null) {
            callback.onClosed();
        }
    }
}
