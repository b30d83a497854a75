/*
 * Maps an ad position's platform code to an interstitial implementation class and obtains an
 * instance through the inherited getOrCreate, keyed by the position's cache key. A holder class
 * creates the factory lazily as a singleton. Any failure is logged and becomes a null result.
 */
package com.elvatix.adunion.interstitial;

import com.elvatix.adunion.base.ReflectiveCache;
import com.elvatix.adunion.sdk.model.AdPosition;

import java.util.HashMap;
import java.util.Map;

import lib.common.android.util.Logger;

public class InterstitialAdFactory extends ReflectiveCache<InterstitialAdSource> {
    private static final String TAG = "c";
    /**
     * Platform code to fully qualified class name, filled once by the static block below; a code
     * missing from the map yields a null class name.
     */
    private static Map<String, String> factoryMap = new HashMap<>();

    static {
        factoryMap.put("1", GdtInterstitialAd.class.getName());
        factoryMap.put("3", MobvistaInterstitialAd.class.getName());
        factoryMap.put("5", TouTiaoInterstitialAd.class.getName());
    }

    private InterstitialAdFactory() {
    }

    public static InterstitialAdFactory getInstance() {
        return InterstitialFactoryHolder.INSTANCE;
    }

    /**
     * Any exception from the lookup or from getOrCreate is logged and turns into a null return,
     * which InterstitialLoader reports as an unsupported platform.
     */
    public InterstitialAdSource createAd(AdPosition adPosition) {
        InterstitialAdSource ad = null;
        try {
            String adPlatformClassName = factoryMap.get(adPosition.platform);
            ad = getOrCreate(adPosition.getCacheKey(), adPlatformClassName, InterstitialAdSource.class);
            Logger.debug(TAG, "interstitial ad instantiate success");
        } catch (Exception e) {
            Logger.error(TAG, "interstitial ad instantiate failed," + e.getMessage());
        }
        return ad;
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, so INSTANCE is built
     * once and lazily without explicit locking.
     */
    private static class InterstitialFactoryHolder {
        public static final InterstitialAdFactory INSTANCE = new InterstitialAdFactory();
    }
}
