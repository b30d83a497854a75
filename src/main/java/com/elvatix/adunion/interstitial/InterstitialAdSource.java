package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.listener.AdCallback;

/**
 * One ad network's interstitial implementation; load must run before show.
 */
public interface InterstitialAdSource {

    /**
     * 加载广告
     * @param adPosition AdPosition
     * @param callback AdCallback
     */
    void load(Activity activity, AdPosition adPosition, AdCallback callback);

    /**
     * render ad
     */
    void show();
}
