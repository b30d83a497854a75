/*
 * Singleton entry for reward videos by position ID. loadAd records the callback, checks that the
 * SDK manager exists and that the position's metadata is found, then reuses or creates a
 * RewardVideoLoader for that ID and starts a load. showAd delegates to the cached loader. Errors
 * raised before a loader exists are posted to the callback directly.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.elvatix.adunion.base.BaseAdManager;
import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.data.AdPositionRepository;
import com.elvatix.adunion.sdk.model.AdPositionMeta;
import com.elvatix.adunion.listener.RewardCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lib.common.android.util.Logger;
import lib.support.common.util.ThreadUtils;

public class RewardVideoManager extends BaseAdManager {

    private static final String TAG = "a";
    /**
     * One loader per position ID, kept for the singleton's lifetime; a loader keeps the metadata
     * it was created with.
     */
    private Map<String, RewardVideoLoader> adCache = new ConcurrentHashMap<>();
    /**
     * Latest callback per position ID, overwritten by each load; showAd falls back to it when no
     * loader exists.
     */
    private Map<String, RewardCallback> callbackMap = new HashMap<>();

    private RewardVideoManager() {
    }

    public static RewardVideoManager getInstance() {
        return RewardVideoManagerHolder.INSTANCE;
    }

    /**
     * Posts the error through ThreadUtils, as the proxy does for its own events.
     */
    private static void notifyError(final RewardCallback callback, final String message) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }

    public void showAd(Activity activity, String positionId) {
        RewardVideoLoader loader = adCache.get(positionId);
        if (loader != null) {
            loader.showAd(activity);
        } else {
            RewardCallback callback = callbackMap.get(positionId);
            if (callback != null) {
                // Unlike notifyError, this call is made directly on the caller's thread.
                callback.onError("AD not ready now!");
            }
        }
    }

    public void loadAd(Activity activity, String positionId, RewardCallback callback) {
        // Recorded before the checks, so even a rejected load leaves a callback for showAd to
        // report to.
        callbackMap.put(positionId, callback);
        if (AdSdkManager.getInstance() == null) {
            notifyError(callback, "Mob4399 SDK need initialization first");
            return;
        }

        // find by meta information
        AdPositionMeta adPositionMeta = AdPositionRepository.findPosition("5", positionId);
        Logger.info(TAG, "positionId = " + positionId + ", adPositionMeta = " + adPositionMeta);
        if (adPositionMeta == null) {
            notifyError(callback, "Can not load ad,please check the posId is correct");
            return;
        }

        // An existing loader is reused and the metadata found by this call is ignored; only the
        // first load of an ID builds a loader from it.
        RewardVideoLoader loader = adCache.get(positionId);
        if (loader == null) {
            loader = new RewardVideoLoader(adPositionMeta);
            adCache.put(positionId, loader);
        }
        // This is the callback stored above, so the loader's proxy forwards to the caller of this
        // load.
        loader.loadAd(activity, callbackMap.get(positionId));
    }

    private static class RewardVideoManagerHolder {
        private static final RewardVideoManager INSTANCE = new RewardVideoManager();
    }
}
