/*
 * Entry point for banner ads, kept as one instance per process. load records the caller's callback
 * and, if the SDK is initialized and the id has metadata, creates a BannerPositionLoader for that
 * id. show repeats the same checks and then asks that loader to request a banner into the
 * activity. Both maps are keyed by position id, so load must succeed for an id before show can
 * request anything.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;

import lib.common.android.util.Logger;
import lib.support.common.util.ThreadUtils;

import com.elvatix.adunion.base.BaseAdManager;
import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.data.AdPositionRepository;
import com.elvatix.adunion.sdk.model.AdPositionMeta;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The manager class of Banner advertising
 */

public class BannerManager extends BaseAdManager {

    public static final String TAG = "a";

    /**
     * One rotation loader per position id, created on the first successful load and kept for later
     * calls.
     */
    private Map<String, BannerPositionLoader> positionLoaders = new ConcurrentHashMap<>();
    /**
     * Holds the last callback passed to load for each id; show reads it, so a later load with the
     * same id replaces the callback that show uses.
     */
    private Map<String, AdCallback> callbacks = new HashMap<>();


    public static BannerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BannerManager() {

    }

    private static class InstanceHolder {
        private static final BannerManager INSTANCE = new BannerManager();
    }

    /**
     * Unlike show, which calls onFailed directly, load sends its failures through
     * ThreadUtils.post.
     */
    private static void notifyFailure(final AdCallback adCallback, final String error) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (adCallback != null) {
                    adCallback.onFailed(error);
                }
            }
        });
    }

    /**
     * Used to load advertising information and cache it
     *
     * @param positionId Positional Code
     * @param callback   Callback for loading ad state
     */
    public void load(String positionId, AdCallback callback) {
        // Stored before any check, so even a failing load leaves this callback for show to use.
        callbacks.put(positionId, callback);

        String msg = "";

        if (AdSdkManager.getInstance() == null) {
            msg = "Mob4399 SDK need initialization first";
        } else {
            AdPositionMeta adPositionMeta = AdPositionRepository.findPosition("1", positionId);
            Logger.info(TAG, "positionId = " + positionId + ", adPositionMeta = " + adPositionMeta);

            // 参数错误, 此posId找不到对应配置的广告平台
            if (adPositionMeta == null) {
                msg = "Can not load ad,please check the posId is correct";
            } else {
                // 传入的参数合法
                BannerPositionLoader positionLoader = positionLoaders.get(positionId);
                // An existing loader is kept, so a repeated load for the same id does not rebuild
                // it from newer metadata; no ad is requested here.
                if (positionLoader == null) {
                    positionLoader = new BannerPositionLoader(adPositionMeta);
                    positionLoaders.put(positionId, positionLoader);
                }
                return;
            }
        }
        // Reached only when one of the checks above has set msg.
        notifyFailure(callback, msg);
    }


    /**
     * Load and show the banner ad of the position
     *
     * @param positionId Positional Code
     */
    public void show(Activity activity, String positionId) {
        AdCallback adCallback = callbacks.get(positionId);

        if (AdSdkManager.getInstance() == null) {
            if (adCallback != null) {
                adCallback.onFailed("Mob4399 SDK need initialization first");
            }
            return;
        }
        AdPositionMeta adPositionMeta = AdPositionRepository.findPosition("1", positionId);
        if (adPositionMeta == null) {
            if (adCallback != null) {
                adCallback.onFailed("Can not load ad,please check the posId is correct");
            }
            return;
        }

        // With no loader, meaning load never succeeded for this id, show returns without any
        // callback.
        BannerPositionLoader positionLoader = positionLoaders.get(positionId);
        if (positionLoader != null) {
            positionLoader.load(activity, adCallback);
        }
    }

}
