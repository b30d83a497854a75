/*
 * Initializes the third-party ad SDKs for each entry of a platform map whose key is on a fixed
 * allow-list. For each accepted entry it asks the singleton SdkInitializerFactory for a matching
 * initializer and, when one comes back, runs it with the context held by AdSdkManager.
 */
package com.elvatix.adunion.initializer;

import android.content.Context;

import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.model.PlatformData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SdkInitDispatcher {

    private static List<String> PLATFORM_IDS = Arrays.asList("1","3","5");

    public static void initAll(Map<String, PlatformData> platformDatas) {

        for (String platformId : platformDatas.keySet()) {

            if (!PLATFORM_IDS.contains(platformId)) {
                continue;
            }

            // create initializer
            PlatformData pd = platformDatas.get(platformId);
            SdkInitializerFactory factory = SdkInitializerFactory.getInstance();
            // The factory picks the class by pd.platformId, not by the map key, and returns null
            // for a null pd or any failure, so such entries are skipped without stopping the loop.
            SdkInitializer initializer = factory.createInitializer(pd);

            // init
            if (initializer != null) {
                Context context = AdSdkManager.getContext();
                initializer.init(context, pd);
            }
        }
    }
}
