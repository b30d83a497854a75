/*
 * Singleton entry point that maps a position id to a cached InterstitialLoader and routes load and
 * show requests to it. load records the caller's callback, checks that AdSdkManager holds a
 * context and that AdPositionRepository knows the position, and posts an error to the callback
 * when either check fails. show uses the loader created by an earlier successful load.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;

import lib.common.android.util.Logger;
import lib.support.common.util.ThreadUtils;

import com.elvatix.adunion.base.BaseAdManager;
import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.data.AdPositionRepository;
import com.elvatix.adunion.sdk.model.AdPositionMeta;
import com.elvatix.adunion.listener.AdCallback;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插屏广告管理类
 */
public class InterstitialAdManager extends BaseAdManager {


    private static final String TAG = "a";

    private Map<String, InterstitialLoader> adHandlers = new ConcurrentHashMap<>();
    /**
     * Last callback given for each position id; show falls back to it when no loader exists.
     */
    private WeakHashMap<String, AdCallback> callbacks = new WeakHashMap<>();

    private static class InstanceHolder {
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void load(Activity activity, final String positionId, AdCallback callback) {

        callbacks.put(positionId, callback);

        String errMsg;
        // The do-while(false) block lets each failed check break out with errMsg set, which leads
        // to the single postError call below.
        do {
            if (AdSdkManager.getContext() == null) {
                errMsg = "Mob4399 SDK need initialization first";
                break;
            }

            AdPositionMeta adPositionMeta = AdPositionRepository.findPosition("3", positionId);

            Logger.info(TAG, "positionId = " + positionId + ", adPositionMeta = " + adPositionMeta);

            if (adPositionMeta != null) {
                InterstitialLoader adLoader = adHandlers.get(positionId);
                // One loader per position id, built from the meta found on the first load; later
                // loads reuse it even if the repository returns different meta.
                if (adLoader == null) {
                    adLoader = new InterstitialLoader(adPositionMeta);
                    adHandlers.put(positionId, adLoader);
                }
                adLoader.loadAd(activity, callbacks.get(positionId));
                return;
            } else {
                errMsg = "Can not load ad,please check the posId is correct";
            }
        } while (false);

        // just deliver the error message
        postError(callback, errMsg);
    }

    private static void postError(final AdCallback callback, final String message) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdError(message);
            }
        });
    }

    public void show(final String positionId) {
        InterstitialLoader interstitialLoader = adHandlers.get(positionId);
        if (interstitialLoader != null) {
            interstitialLoader.showAd();
        } else {
            AdCallback callback = callbacks.get(positionId);
            if (callback != null) {
                // Unlike postError, this error is delivered directly on the caller's thread, not
                // through ThreadUtils.post.
                callback.onAdError("AD not ready now!");
            }
        }
    }
}
