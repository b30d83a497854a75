/*
 * Singleton entry point for full-screen video, keyed by position id. load looks up the position's
 * metadata, keeps one FullScreenStrategy per id and starts it. show asks that strategy to display
 * its ad, and isReady says whether it currently holds a loaded ad. load fills the listener map and
 * show reads it, so show can report an error only for ids that load has seen. Setup failures reach
 * the listener through a ThreadUtils post.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import lib.support.common.util.ThreadUtils;
import lib.common.android.util.Logger;

import com.elvatix.adunion.base.BaseAdManager;
import com.elvatix.adunion.core.data.AdPositionRepository;
import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.sdk.model.AdPositionMeta;
import com.elvatix.adunion.listener.AdEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全屏视频管理类
 */
public class FullScreenAdManager extends BaseAdManager {
    private static final String TAG = "a";
    /**
     * Strategies survive between calls, so a later load for the same id resumes from that
     * strategy's current rotation index.
     */
    private Map<String, FullScreenStrategy> fullScreenAds = new ConcurrentHashMap<>();
    private Map<String, AdEventListener> listeners = new HashMap<>();

    /**
     * just get current manager
     *
     * @return the instance of {@link FullScreenAdManager}
     */
    public static FullScreenAdManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * 展示广告
     *
     * @param activity activity
     * @param posId posId
     */
    public void show(Activity activity, String posId) {
        FullScreenStrategy fullScreen = fullScreenAds.get(posId);
        if (fullScreen != null) {
            fullScreen.showAd(activity);
        } else {
            AdEventListener listener = listeners.get(posId);
            if (listener != null) {
                // Called directly on the caller's thread, unlike notifyFailure, which posts.
                listener.onError("AD not ready now!");
            }
        }
    }

    /**
     * 加载广告 并缓存在内存中
     *
     * @param activity activity
     * @param posId id
     * @param orientation 横屏/竖屏
     * @param listener 广告监听
     */
    public void load(Activity activity, String posId, int orientation, AdEventListener listener) {
        // Stored before any check, so show can notify this listener even when this load fails.
        listeners.put(posId, listener);
        /*检查SDK有无初始化*/
        if (AdSdkManager.getInstance() == null) {
            notifyFailure(listener, "AdKit SDK need initialization first");
            return;
        }

        AdPositionMeta position = AdPositionRepository.findPosition("6", posId);
        Logger.info(TAG, "positionId = " + posId + ", adPositionMeta = " + position);
        if (position == null) {
            notifyFailure(listener, "Can not load ad,please check the posId is correct");
        } else {
            FullScreenStrategy fullScreen = fullScreenAds.get(posId);
            if (fullScreen == null) {
                fullScreen = new FullScreenStrategy(position);
                fullScreenAds.put(posId, fullScreen);
            }
            fullScreen.startLoading(activity, orientation, listeners.get(posId));
        }
    }

    public boolean isReady(String posId) {
        FullScreenStrategy fullScreen = fullScreenAds.get(posId);
        // True only after a unit's onLoaded, until a close or a unit failure calls stop.
        return fullScreen != null && fullScreen.isActive();
    }

    private static class ManagerHolder {
        private static final FullScreenAdManager INSTANCE = new FullScreenAdManager();
    }

    private static void notifyFailure(final AdEventListener listener, final String msg) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(msg);
            }
        });
    }
}
