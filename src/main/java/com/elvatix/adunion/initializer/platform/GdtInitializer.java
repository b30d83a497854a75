/*
 * Initializes the GDT ad SDK with the platform's appId. It first checks that the SDK class is
 * present at runtime and that platformData is not null, and returns with only a log line if either
 * check fails.
 */
package com.elvatix.adunion.initializer.platform;

import android.content.Context;
import android.util.Log;

import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;

import com.elvatix.adunion.initializer.SdkInitializer;
import com.elvatix.adunion.core.model.PlatformData;
import com.qq.e.comm.managers.GDTAdSdk;

public class GdtInitializer implements SdkInitializer {

    private static final String TAG = "a";

    @Override
    public void init(Context context, PlatformData platformData) {
        if (ReflectUtils.isClassMissing("com.qq.e.comm.managers.GDTAdSdk")) {
            Log.i(TAG, String.format("can not find the class: %s", "com.qq.e.comm.managers.GDTAdSdk"));
            return;
        }
        if (platformData == null) {
            Logger.info(TAG, "platformData = null");
            return;
        }
        Logger.info(TAG, platformData.appId);

        // The SDK receives the application context, not the context passed in.
        GDTAdSdk.init(context.getApplicationContext(), platformData.appId);
    }
}
