package com.elvatix.adunion.core;

import android.content.Context;

import com.elvatix.adunion.core.data.AdPositionRepository;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.initializer.SdkInitDispatcher;
import com.elvatix.adunion.sdk.model.AdPosition;

import java.util.List;
import java.util.Map;

/**
 * The library's start: the game hands in its Context, the debug flag, the platforms' init data and
 * its ad positions once, before it uses any ad manager.
 */
public class AdSdkManager {

    private static volatile AdSdkManager instance;

    private final Context context;
    private final boolean debug;

    private AdSdkManager(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    /**
     * @param platformDatas platform code ("1" GDT, "3" Mintegral, "5" Pangle) to its init data
     * @param positions     ad type ("1" banner, "3" interstitial, "5" reward video, "6" full-screen
     *                      video) to position id to the position's ad units, in rotation order
     */
    public static void init(Context context, boolean debug, Map<String, PlatformData> platformDatas,
                            Map<String, Map<String, List<AdPosition>>> positions) {
        // Keeps the application context, so an Activity passed in is not held. The instance is set
        // first, so getContext and isDebug already answer while the positions and platforms are
        // being set up. Calling init again replaces all three.
        instance = new AdSdkManager(context.getApplicationContext(), debug);
        AdPositionRepository.setPositions(positions);
        SdkInitDispatcher.initAll(platformDatas);
    }

    /**
     * Null until init has run.
     */
    public static AdSdkManager getInstance() {
        return instance;
    }

    public static Context getContext() {
        // The volatile field is read once, so the null check and the use see the same instance.
        AdSdkManager manager = instance;
        return manager == null ? null : manager.context;
    }

    /**
     * false before init.
     */
    public static boolean isDebug() {
        AdSdkManager manager = instance;
        return manager != null && manager.debug;
    }
}
