/*
 * Maps a position's platform code to a reward video implementation class and obtains an instance
 * through the inherited getOrCreate, keyed by the position's cache key. A holder class creates the
 * factory lazily as a singleton, and failures are logged and become null.
 */
package com.elvatix.adunion.reward;

import com.elvatix.adunion.base.ReflectiveCache;
import com.elvatix.adunion.sdk.model.AdPosition;

import java.util.HashMap;
import java.util.Map;

import lib.common.android.util.Logger;

public class RewardVideoFactory extends ReflectiveCache<RewardAd> {
    private static final String TAG = "b";
    /**
     * Platform code to class name, filled once by the static block; an unmapped code yields a null
     * class name.
     */
    private static Map<String, String> factoryMap = new HashMap<>();

    static {
        factoryMap.put("3", MintegralRewardAd.class.getName());
        factoryMap.put("1", GdtRewardAd.class.getName());
        factoryMap.put("5", PangleRewardAd.class.getName());
    }

    private RewardVideoFactory() {
    }

    public static RewardVideoFactory getInstance() {
        return RewardVideoFactoryHolder.INSTANCE;
    }

    /**
     * Any exception is logged and yields null, which RewardVideoLoader reports as an unsupported
     * platform.
     */
    public RewardAd createAd(AdPosition adPosition) {
        RewardAd ad = null;
        try {
            String adPlatformClassName = factoryMap.get(adPosition.platform);
            ad = getOrCreate(adPosition.getCacheKey(), adPlatformClassName, RewardAd.class);
            Logger.debug(TAG, "reward video ad instantiate success");
        } catch (Exception e) {
            Logger.error(TAG, "reward video ad instantiate failed," + e.getMessage());
        }
        return ad;
    }

    /**
     * Initialized on the first getInstance call, so the single instance is built lazily.
     */
    private static class RewardVideoFactoryHolder {
        public static final RewardVideoFactory INSTANCE = new RewardVideoFactory();
    }
}
