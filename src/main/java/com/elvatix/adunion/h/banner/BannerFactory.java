/*
 * Turns an AdPosition into the BannerLoader for its platform: the static table maps platform codes
 * to implementation class names, and the inherited getOrCreate, given the position's cache key,
 * supplies the instance. There is one factory per process, reached through getInstance.
 */
package com.elvatix.adunion.h.banner;

import lib.common.android.util.Logger;
import com.elvatix.adunion.base.ReflectiveCache;
import com.elvatix.adunion.sdk.model.AdPosition;

import java.util.HashMap;
import java.util.Map;

public class BannerFactory extends ReflectiveCache<BannerLoader> {
    /**
     * Filled once in the static block and only read afterwards; platform "3" yields the
     * MintegralBannerAd class name, and a code not in the table yields null.
     */
    private static Map<String, String> classNames = new HashMap<>();

    static {
        classNames.put("1", GdtBannerAd.class.getName());
        classNames.put("3", MintegralBannerAd.class.getName());
        classNames.put("5", PangleBannerAd.class.getName());
    }

    private BannerFactory() {
    }

    public static BannerFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Created when getInstance first touches the holder class, which the JVM initializes only
         * once.
         */
        public static final BannerFactory INSTANCE = new BannerFactory();
    }


    public BannerLoader createBanner(AdPosition adPosition) {
        BannerLoader adLoader = null;
        try {
            String className = classNames.get(adPosition.platform);
            adLoader = getOrCreate(adPosition.getCacheKey(), className, BannerLoader.class);

            Logger.debug("BannerFactory", "banner instantiate success");
        } catch (Exception e) {
            // Any exception is logged and leaves adLoader null, which BannerPositionLoader treats
            // as a missing platform.
            Logger.error("BannerFactory", "banner instantiate failed," + e.getMessage());
        }
        return adLoader;
    }


}
