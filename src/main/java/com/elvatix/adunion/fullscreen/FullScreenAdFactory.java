/*
 * Singleton factory that turns an ad unit's platform code into a full-screen adapter. The platform
 * string selects an adapter class name from a static map, and ReflectiveCache builds or reuses the
 * instance under the unit's cache key.
 */
package com.elvatix.adunion.fullscreen;

import lib.common.android.util.Logger;

import com.elvatix.adunion.base.ReflectiveCache;
import com.elvatix.adunion.sdk.model.AdPosition;

import java.util.HashMap;
import java.util.Map;

public class FullScreenAdFactory extends ReflectiveCache<FullScreenCallback> {
    private static final String TAG = "b";
    private static Map<String, String> classNameByPlatform = new HashMap<>();

    static {
        classNameByPlatform.put("5", TtFullScreenAd.class.getName());
        classNameByPlatform.put("1", GdtFullScreenAd.class.getName());
    }

    private FullScreenAdFactory() {
    }

    public static FullScreenAdFactory getInstance() {
        return FullScreenAdFactory.FactoryHolder.INSTANCE;
    }

    public FullScreenCallback create(AdPosition adUnit) {
        FullScreenCallback fullScreenAd = null;

        try {
            // An unmapped platform gives a null name, so class loading throws inside the try and
            // create returns null; FullScreenStrategy treats that as a platform-not-found failure.
            String name = classNameByPlatform.get(adUnit.platform);
            fullScreenAd = getOrCreate(adUnit.getCacheKey(), name, FullScreenCallback.class);

            Logger.debug(TAG, "full screen video ad instantiate success");

        } catch (Exception e) {
            Logger.error(TAG, "full screen video ad instantiate failed," + e.getMessage());
        }

        return fullScreenAd;
    }

    private static class FactoryHolder {
        public static final FullScreenAdFactory INSTANCE = new FullScreenAdFactory();
    }
}
