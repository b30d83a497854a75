package com.elvatix.adunion.initializer;

import android.content.Context;

import com.elvatix.adunion.core.model.PlatformData;

/**
 * Implemented once per ad platform and created by reflection, so implementations need a
 * no-argument constructor.
 */
public interface SdkInitializer {
    /**
     * @param context         Context
     * @param platformData    PlatformData
     */
    void init(Context context, PlatformData platformData);
}
